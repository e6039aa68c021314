/*
 * Shows a web page, given by the OpenUrl extra, in a portrait, untitled window with JavaScript and
 * zoom enabled. A WebChromeClient tracks progress, copies the page title into tvTitle and sets
 * loaded once progress reaches 100. After that, a WebViewClient turns any link navigation into a
 * jump to HomeIndexActivity and closes this screen. The back key steps back through WebView
 * history before leaving.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 程序中打开网页
 * 页面加载完成后，点击其中的链接会跳入程序首页
 */
public class OpenWebActivity extends Activity {
    WebView openwebwiew;
    /**
     * Set by the chrome client at 100 percent and never reset; it decides whether link loads stay
     * in the WebView.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_web);
        openwebwiew = (WebView) findViewById(R.id.OpenWebView);
        openwebwiew.getSettings().setJavaScriptEnabled(true);
        openwebwiew.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间
        final TextView titleText = (TextView) findViewById(R.id.tvTitle);
        //支持各种手势缩放
        WebSettings webSettings = openwebwiew.getSettings();
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        // File URLs may still load, but on API 16 and above scripts in them may not read other
        // files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        // The launching intent must carry extras holding OpenUrl.
        String opUrl = getIntent().getExtras().getString("OpenUrl");
        openwebwiew.loadUrl(opUrl);

        openwebwiew.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    OpenWebActivity.this.setTitle("加载完成");
                    loaded = true;
                } else {
                    OpenWebActivity.this.setTitle("加载中.......");
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }

        });


        openwebwiew.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, which covers redirects
                // before the first full load. Returning true after finish keeps it from loading.
                boolean ret = false;
                if (loaded) {
                    //在这里面处理连接
                    Intent inet = new Intent(view.getContext(), HomeIndexActivity.class);
                    startActivity(inet);
                    finish();
                    ret = true;
                }

                return ret;
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && openwebwiew.canGoBack()) {
            openwebwiew.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
