/*
 * Subclasses the Umeng WeChat callback activity unchanged, under the package's wxapi path.
 */
package com.rendalio.ppk20.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
