/*
 * Shows the bundled asset page useitem.html in a WebView with DOM storage, an app cache in the
 * package's cache directory, and geolocation enabled, and keeps followed links inside the same
 * view.
 */
package com.rendalio.ppk20.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendalio.ppk20.BaseFragmentActivity;
import com.rendalio.ppk20.R;

/**
 * 使用须知
 */
public class UseItemActivity extends BaseFragmentActivity {
    private WebView wv_useritem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useitem);
        initView();
    }

    private void initView(){
        wv_useritem=(WebView)findViewById(R.id.wv_useritem);
        wv_useritem.setScrollbarFadingEnabled(true);
        wv_useritem.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MB cache limit.
        wv_useritem.getSettings().setAppCacheMaxSize(1024*1024*8);
        String packageName=this.getPackageName();
        wv_useritem.getSettings().setAppCachePath("/data/data/"+packageName+"/cache");
        wv_useritem.getSettings().setGeolocationEnabled(true);
        wv_useritem.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this WebView and returning true keeps navigation inside the
                // app instead of passing the link to another application.
                view.loadUrl(url);// 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return  true;
            }

        });
        wv_useritem.loadUrl("file:///android_asset/useitem.html");
    }
}
