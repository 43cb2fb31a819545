package cn.altalor.rce.kit.ui.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import cn.altalor.rce.kit.ui.utils.HttpUtils;

/**
 * The work tab: the app server's work portal page in a web view. The page loads when the tab is
 * first shown, from the server address HttpUtils uses.
 */
public class OAFragment extends Fragment {

    private static final String PORTAL_PATH = "/oa/";

    private WebView webView;
    private boolean loadWanted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (loadWanted) {
            reloadWebView();
        }
        return webView;
    }

    /**
     * Loads the portal page again; asked before the view exists, it loads once the view does.
     */
    public void reloadWebView() {
        loadWanted = true;
        if (webView != null) {
            webView.loadUrl(HttpUtils.baseUrl + PORTAL_PATH);
        }
    }
}
