package com.tordavik.soundboard.legal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordavik.fortnite.R;

// Displays the privacy policy for the application in a WebView
public class PrivacyPolicyFragment extends Fragment {

    /**
     * Picks the policy page to match the saved theme and shows it in the WebView.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.privacy_policy, container, false);
        // The privacy_policy layout must contain webView1, or the calls below fail on null.
        WebView webView = rootView.findViewById(R.id.webView1);

        // Retrieve theme from preferences
        int theme = getActivity().getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("theme", 0);

        // Depending on theme, load a different URL
        String url = "https://privacy.example/policy-a";
        // Theme 0, and any value other than 1 or 2, keeps the policy-a default set above.
        if (theme == 0) {
            url = "https://privacy.example/policy-a";
        } else if (theme == 1) {
            url = "https://privacy.example/policy-b";
        } else if (theme == 2) {
            url = "https://privacy.example/policy-c";
        }

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(false);

        // Forces URL to be opened in app rather than taking user to a browser
        webView.setWebViewClient(new WebViewClient());

        return rootView;
    }

}
