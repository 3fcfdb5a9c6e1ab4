// Stand-in for the outside social share SDK: the service configuration. Platform handlers are
// kept in one process-wide table, as handlers register themselves without a service.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {

    private static final Map<SHARE_MEDIA, UMSsoHandler> sHandlers =
            new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);

    public void setSsoHandler(UMSsoHandler handler) {
        handler.addToSocialSDK();
    }

    /** Registers a handler for its platform; a later one replaces an earlier one. */
    public static synchronized void registerHandler(UMSsoHandler handler) {
        sHandlers.put(handler.getPlatform(), handler);
    }

    /** The handler registered for a platform, or null. */
    public static synchronized UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return sHandlers.get(platform);
    }
}
