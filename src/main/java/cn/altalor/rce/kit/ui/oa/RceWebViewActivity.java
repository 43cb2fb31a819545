/*
 * Opens a full-screen WebView on the address passed in Const.URL, with JavaScript enabled.
 */
package cn.altalor.rce.kit.ui.oa;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Const;

/**
 * Shows the web page whose address comes in Const.URL; links open in the same view.
 */
public class RceWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code and becomes the whole content, so no layout file is used.
        WebView webView = new WebView(this);
        // Without a WebViewClient, link taps would be handed to another app; with it, they load in
        // this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Const.URL));
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_web_title);
    }
}
