/*
 * Logs in to a device web page with credentials from the intent, then shows that page in a
 * WebView. onCreate posts a form-encoded username and password to the login script under
 * target_url. When the first page load finishes, the client loads target_url itself once;
 * loginFinished guards this so later page loads don't repeat it. The options menu's back button
 * closes the screen.
 */
package com.solvevex.android.visualizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DoccamSettingActivity extends Activity {
    private WebView webView;
    private String target_url = "";
    /**
     * Set by the first onPageFinished, which is the login response, and stays true for the
     * activity's lifetime.
     */
    private boolean loginFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doccam_setting);
        webView = findViewById(R.id.webView);
        //设置支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //WebViewClient帮助WebView去处理一些页面控制和请求通知
        webView.setWebViewClient(new WebViewClient() {
            //            该方法让点击事件交给WebView处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loginFinished) {
                    loginFinished = true;
                    view.loadUrl(target_url);
                }
            }
        });
        String postData, username, password;
        Intent intent = getIntent();
        // target_url is joined to the script name with no separator, so it must end with a slash
        // for the login path to resolve under it.
        target_url = intent.getStringExtra("target_url");
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        postData = "username=" + formEncode(username) + "&" + "password=" + formEncode(password);
        webView.postUrl(target_url + "index.cgi?login", EncodingUtils.getBytes(postData, "BASE64"));
        try {
            Thread.sleep(1000); // 1000為毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Percent-encodes one form value as UTF-8, with spaces turned into '+', e.g. "a b&c" becomes
     * "a+b%26c". String.valueOf turns a missing extra into the text "null", and that text is what
     * gets sent.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doccam_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.back_button:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
