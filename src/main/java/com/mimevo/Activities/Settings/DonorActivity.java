/*
 * Shows a fixed donor-card web page in a WebView once the device is online, and offers a RETRY
 * snackbar otherwise. The shared loader covers loading until a page finishes, and load errors
 * appear in a one-button dialog whose btn_submit click dismisses it.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;

public class DonorActivity extends BaseActivity implements View.OnClickListener{
    WebView faq;
    Dialog dialog;
    String url = "https://www.org-site.example/donor-card/";
    int check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donor);
        setScreenName("Donor card");
        Func.set_title_to_actionbar("Donor card", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE,  this);
        init();
        implementListeners();
    }
    private void init() {
        loader = findViewById(R.id.loader);
        faq = findViewById(R.id.faq);
        snackbar(1);
    }
    private void implementListeners() {
        loader.setOnClickListener(this);
    }

    /**
     * Only type 1 loads the page; RETRY repeats the same type while the device stays offline.
     */
    public void snackbar(final int type){
        if (checkInternetConnection()){
            if (type == 1){
                loadUrl(url);
            }
        }else{
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void loadUrl(String url) {
        faq.setVisibility(View.VISIBLE);
        // JavaScript is turned on before the first load so the page's scripts run.
        faq.getSettings().setJavaScriptEnabled(true);
        faq.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        showLoader();
        faq.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView's error description becomes the dialog text, and the dialog is kept
                // in a field so onClick can dismiss it.
                dialog = DialogUtils.oneButtonDialog(mContext, description, DonorActivity.this);
            }
        });
        faq.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // Dismisses the stored error dialog when one has been shown.
                if (dialog !=null)
                    dialog.dismiss();
                break;
        }
    }
}
