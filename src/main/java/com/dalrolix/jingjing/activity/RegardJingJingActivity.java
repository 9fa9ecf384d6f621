/*
 * Shows a web page whose address and heading come from the launching Intent extras "URL" and
 * "TITLE". onCreate finds the header views, wires the return button, sets the heading, then
 * configures a WebView with JavaScript enabled and loads the page. Links the page follows are
 * loaded in the same WebView. Both the header return button and the hardware back key step back
 * through the WebView history first, and leave the screen only when there is no history left.
 */
package com.dalrolix.jingjing.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;

public class RegardJingJingActivity extends JJBaseActivity{
    private WebView mWebView;
    private String title;
    private String url;

    private TextView img_return;
    private TextView mTitle;
    private TextView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regard_jingjing);

        // Either extra may be missing and come back null; init skips loading when url is null, so
        // the screen then stays on the blank page.
        url = getIntent().getStringExtra("URL");
        title= getIntent().getStringExtra("TITLE");

        // Order matters here: views must be found before listeners attach and before initData
        // writes the heading, and init runs last so the heading from the extra is in place when
        // onReceivedTitle compares against it.
        FindControls();
        RegisterControlsEvent();

        initData();
        init();
    }


    private void FindControls() {
        img_return = (TextView) findViewById(R.id.activity_webview_return);
        mTitle = (TextView) findViewById(R.id.activity_webview_title);
        share = (TextView) findViewById(R.id.activity_webview_share);

    }

    private void RegisterControlsEvent() {
        img_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWebView stays null until init runs, so this check keeps an early tap from
                // failing; a page with history goes back instead of closing the screen.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Bridge方法
     */
    @SuppressLint("JavascriptInterface")
    public void jsFunction(String text) {
        Toast.makeText(RegardJingJingActivity.this, text, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // This heading from the TITLE extra is provisional: onReceivedTitle replaces it with the
        // page's own title unless it reads "预览".
        mTitle.setText(title);
    }

    private void init() {
        mWebView = (WebView) findViewById(R.id.activity_webview_webview);
        final WebSettings webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码
        webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setUseWideViewPort(true); //使用宽视口
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        mWebView.loadData("", "text/html", null);// 先显示空白页
        if (null!=url && !url.isEmpty() &&url.length()>5) {
            mWebView.loadUrl(url);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The heading "预览" locks the title in place; any other heading is overwritten by
                // each title the page reports.
                if (!mTitle.getText().equals("预览")) {
                    mTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


        // 设置WebViewClient类
        mWebView.setWebViewClient(new WebViewClient() {
            // 处理网页导航
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this WebView, and returning true stops the system
                // from handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            // 网页加载完成时调用
            @SuppressLint("JavascriptInterface")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press while the WebView has history is consumed here; anything else
        // falls to the default handling, which closes the activity on back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
