/*
 * Loads the privacy policy page into a WebView, from the server address in C joined with the page
 * name.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.C;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy policy page from the app's server.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(C.base_url + C.privacy_policy);
    }
}
