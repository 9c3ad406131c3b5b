/*
 * Shows one of three web pages in a WebView, picked by the integer extra "check" from the
 * launching intent, and sets the toolbar title to match. onCreate picks the title and address.
 * init then calls snackbar(1), which loads the page only when a connection is present and
 * otherwise offers a retry. Load errors open a one-button dialog whose button returns to onClick.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;

public class AboutUs extends BaseActivity implements View.OnClickListener {
    WebView faq;
    /**
     * Holds the "check" extra: 1, 2 or 3 selects the page. It stays 0 when the intent has no
     * extras or no such key.
     */
    int check;
    /**
     * Stays empty when check is not 1, 2 or 3, since no branch below assigns it then.
     */
    String url="";
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        if (getIntent().getExtras()!=null){
            check=getIntent().getIntExtra("check",0);
        }
        if (check==1) {
            Func.set_title_to_actionbar("About Us", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
            url="http://donor-portal.example/";
        }else if (check==2){
            Func.set_title_to_actionbar("Legal", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
            url="http://donor-portal.example/pages/refer.php";
        }else if (check==3){
            Func.set_title_to_actionbar("Referral Rules", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
            url="http://donor-portal.example/pages/refer.php";
        }
        // Any check other than 1 or 2, including 0, is reported as the referral rules screen.
        setScreenName(check==1?"About Us Screen":check==2?"Legal Screen":"Referral Rules Screen");
        init();
        implementListeners();
    }
    private void init() {
        loader=findViewById(R.id.loader);
        faq=findViewById(R.id.faq);
        snackbar(1);
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
    }
    /**
     * type names the action to run once online, and only 1 is handled. RETRY calls this again with
     * the same type, so each tap re-checks the connection.
     */
    public void snackbar(final int type){
        if(checkInternetConnection()){
            if (type==1){
                loadUrl(url);
            }
        }
        else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar(type);
                        }
                    });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void loadUrl(final String url){
        faq.setVisibility(View.VISIBLE);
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


            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                // Only the newest dialog is kept, so if several load errors fire, onClick
                // dismisses the last one.
                dialog= DialogUtils.oneButtonDialog(mContext,description,AboutUs.this);
            }
        });

        faq.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()== android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // btn_submit is the button of the dialog built with this activity as listener. Other
        // clicks, including on the loader, do nothing.
        if (view.getId()==R.id.btn_submit){
            if (dialog!=null){
                dialog.dismiss();
            }
        }
    }
}
