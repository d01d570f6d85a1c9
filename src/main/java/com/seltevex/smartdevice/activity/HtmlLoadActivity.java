/*
 * onCreate loads the portal login page with JavaScript on and sends every link through one
 * WebViewClient check. That check saves the userCode query parameter when present, and a URL
 * containing one of three TyHtml markers opens the matching screen instead of loading. The alarm
 * service starts whenever a user code is known, either at launch or when a new code arrives.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.model.TyHtml;
import com.seltevex.smartdevice.service.AlarmService;
import com.seltevex.smartdevice.video.CameraListActivity;

/**
 * Main screen: the portal in a WebView. Portal links to native pages open those screens, and the
 * user code that the portal hands over in a URL is kept.
 */
public class HtmlLoadActivity extends AppCompatActivity {

    /**
     * Set by screens that changed the portal's data; the next resume reloads once and clears it.
     */
    public static boolean reload;

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_load);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // getQueryParameter throws UnsupportedOperationException on an opaque URI such as
                // mailto:, hence the check.
                if (uri.isHierarchical()) {
                    saveUser(uri.getQueryParameter("userCode"));
                }
                Class<?> page = null;
                // These are substring matches, tried in this order; the first marker found wins.
                if (url.contains(TyHtml.N_MANAGE_GATEWAY)) {
                    page = GatewayListActivity.class;
                } else if (url.contains(TyHtml.N_ADD_GATEWAY)) {
                    page = ConnectGateWayActivity.class;
                } else if (url.contains(TyHtml.N_ADD_XM_DEVICE)) {
                    page = CameraListActivity.class;
                }
                if (page == null) {
                    // false lets the WebView load the URL itself. true, after a screen is started,
                    // leaves the portal page where it is.
                    return false;
                }
                startActivity(new Intent(HtmlLoadActivity.this, page));
                return true;
            }
        });
        webView.loadUrl(TyHtml.LOGIN);
        // userCode is never null here: it starts as "", its saved default is "", and saveUser sets
        // only non-empty codes.
        if (!MainApp.userCode.equals("")) {
            startService(new Intent(this, AlarmService.class));
        }
    }

    private void saveUser(String userCode) {
        // A link without the parameter keeps the current user.
        if (userCode == null || userCode.equals("")) {
            return;
        }
        MainApp.userCode = userCode;
        PreferencesUtil.putString("userCode", userCode);
        startService(new Intent(this, AlarmService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reload) {
            reload = false;
            webView.reload();
        }
    }
}
