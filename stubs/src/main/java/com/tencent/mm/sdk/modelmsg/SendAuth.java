// Stand-in for the outside messenger open SDK (com.tencent.mm.sdk): the sign-in messages.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** The sign-in answer; code is the one-time code to trade for a token. */
    public static class Resp extends BaseResp {

        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
