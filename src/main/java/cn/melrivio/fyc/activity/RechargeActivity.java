/*
 * Shows a payment page from the "payurl" extra in a WebView. Around it, the user can go back
 * through page history, open the signature screen, or open the QR-code print screen. The "path"
 * extra decides whether leaving sets RESULT_OK (0) and whether the bottom action bar appears after
 * a load (1). The "index" extra decides whether the signature button is shown (1 or 2) and which
 * source the signature task gets. The WebViewClient swaps in an error panel for 404.php pages and
 * toggles the close button from history, and a successful return from HandWriteActivity reloads
 * the payment page.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.task.GetHandWriteUploadTask;
import cn.melrivio.fyc.widget.TitleOederLayout;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executors;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code for HandWriteActivity; only a RESULT_OK return with this code reloads the page.
     */
    private static final int REQUEST_CODE_RECHARGE = 0x01;
    private TitleOederLayout mTitleLayout = null;
    private String mCarPlate = "";
    private String mOrderNumber = "";
    private String mUrl = "";
    private long mOrderCarId;
    private TextView mRechargeBackTv;
    private TextView mRechargeAutographTv;
    private TextView mRechargePrintTv;
    private LinearLayout mRechargeLl;
    private WebView mQueryShopWv;
    private WebSettings webSettings;
    private ProgressBar mProgressBar;
    private Intent intent;
    /**
     * From the "path" extra, default 0. A value of 0 makes leaving report RESULT_OK to the caller,
     * and 1 shows the bottom bar after each non-error page load.
     */
    private int path;
    /**
     * From the "index" extra, default 0. A value of 1 or 2 shows the signature button and selects
     * the source "ten" or "carBack" respectively.
     */
    private int index;
    private String mQrUrl;
    private String mPrintUrl;
    private GetHandWriteUploadTask mHandWriteUploadTask = null;
    private LinearLayout mErrorLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        if (getIntent().hasExtra("car_plate")) {
            mCarPlate = getIntent().getStringExtra("car_plate");
        }
        if (getIntent().hasExtra("order_numbre_info")) {
            mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        }
        if (getIntent().hasExtra("orderCarId")) {
            mOrderCarId = getIntent().getLongExtra("orderCarId", 0);
        }
        // Read without a hasExtra check, so mUrl becomes null when the caller omits "payurl",
        // unlike the fields above that keep their defaults.
        mUrl = getIntent().getStringExtra("payurl");
        path = getIntent().getIntExtra("path", 0);
        index = getIntent().getIntExtra("index", 0);
        if (getIntent().hasExtra("qrurl")) {
            mQrUrl = getIntent().getStringExtra("qrurl");
        }
        if (getIntent().hasExtra("printurl")) {
            mPrintUrl = getIntent().getStringExtra("printurl");
        }
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);
        mRechargeBackTv = (TextView) findViewById(R.id.recharge_back_tv);
        mRechargeAutographTv = (TextView) findViewById(R.id.recharge_autograph_tv);
        mRechargePrintTv = (TextView) findViewById(R.id.recharge_print_tv);
        mRechargeLl = (LinearLayout) findViewById(R.id.recharge_bottom_ll);
        mErrorLl = (LinearLayout) findViewById(R.id.hand_write_error);
        mErrorLl.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (index == 1 || index == 2) {
            mRechargeAutographTv.setVisibility(View.VISIBLE);
        } else {
            mRechargeAutographTv.setVisibility(View.GONE);
        }
        mRechargeBackTv.setOnClickListener(this);
        mRechargeAutographTv.setOnClickListener(this);
        mRechargePrintTv.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCarPlate)) {
            // The title is set only when a plate was passed. Example: order "A1", plate "X" and
            // car id 7 give "A1 - X - C7" to the order_title_info format.
            mTitleLayout.setOrder(String.format(getString(R.string.order_title_info), mOrderNumber + " - " + mCarPlate + " - C" + mOrderCarId));
        }
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button steps back through page history first. Only on the first
                // page does it finish, reporting RESULT_OK when path is 0.
                if (mQueryShopWv.canGoBack()) {
                    mQueryShopWv.goBack();
                } else {
                    if (path == 0) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
        // Close always reports RESULT_OK and finishes, even with page history left.
        mTitleLayout.setCloseBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        mQueryShopWv = (WebView) findViewById(R.id.query_shop_wv);
        webSettings = mQueryShopWv.getSettings();
        //网页内容的宽度自适应屏幕
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mQueryShopWv.setWebViewClient(new ExampleWebViewClien());
        mQueryShopWv.setWebChromeClient(new WebChrome());
        mQueryShopWv.loadUrl(mUrl);
        mQueryShopWv.setOnKeyListener(new View.OnKeyListener() {            // webview can go back
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mQueryShopWv.canGoBack()) {
                            mQueryShopWv.goBack();
                            return true;
                        }
                    }
                    // This is reached for any key-down not consumed above, not only BACK. With
                    // path 0 the result is set to RESULT_OK, and returning false lets the
                    // activity's own BACK handling finish it.
                    if (path == 0) {
                        setResult(RESULT_OK);
                    }
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_back_tv:
                finish();
                break;
            case R.id.recharge_autograph_tv:
                // The button stays disabled until the task reports back, so repeated taps cannot
                // start more tasks. A tap while a task is still running leaves it to that task's
                // result to enable the button again.
                mRechargeAutographTv.setEnabled(false);
                if (mHandWriteUploadTask == null || mHandWriteUploadTask.isCancelled() || mHandWriteUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    String source = "";
                    if (index == 2) {
                        source = "carBack";
                    } else if (index == 1) {
                        source = "ten";
                    }
                    // Both outcomes open HandWriteActivity with the same order extras; on failure
                    // the "data" extra is null instead of the returned list.
                    mHandWriteUploadTask = new GetHandWriteUploadTask(context, mOrderCarId + "", source, new GetHandWriteUploadTask.IGetHandWriteUploadListener() {
                        @Override
                        public void onResult(boolean isSuccess, List<HandWriteModel> obj, String msg) {
                            mRechargeAutographTv.setEnabled(true);
                            if (isSuccess) {
                                intent = new Intent(context, HandWriteActivity.class);
                                intent.putExtra("car_plate", mCarPlate);
                                intent.putExtra("order_numbre_info", mOrderNumber);
                                intent.putExtra("orderCarId", mOrderCarId);
                                intent.putExtra("index", index);
                                intent.putExtra("data", (Serializable) obj);
                                startActivityForResult(intent, REQUEST_CODE_RECHARGE);
                            } else {
                                intent = new Intent(context, HandWriteActivity.class);
                                intent.putExtra("car_plate", mCarPlate);
                                intent.putExtra("order_numbre_info", mOrderNumber);
                                intent.putExtra("orderCarId", mOrderCarId);
                                intent.putExtra("index", index);
                                intent.putExtra("data", (Serializable) null);
                                startActivityForResult(intent, REQUEST_CODE_RECHARGE);

                            }

                        }
                    });
                    mHandWriteUploadTask.executeOnExecutor(Executors.newCachedThreadPool());
                }
                break;
            case R.id.recharge_print_tv:
                intent = new Intent(this, PrintsQrCodeActivity.class);
                intent.putExtra("car_plate", mCarPlate);
                intent.putExtra("order_numbre_info", mOrderNumber);
                intent.putExtra("qrurl", mQrUrl);
                intent.putExtra("printurl", mPrintUrl);
                intent.putExtra("orderCarId", mOrderCarId);
                startActivity(intent);
                break;
            case R.id.hand_write_error:
                // Retry from the error panel: the WebView is shown again and the payment URL
                // reloaded.
                mQueryShopWv.setVisibility(View.VISIBLE);
                mErrorLl.setVisibility(View.GONE);
                mQueryShopWv.loadUrl(mUrl);
                break;

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed along with the activity.
        mQueryShopWv.removeAllViews();
        mQueryShopWv.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a signature screen closed without RESULT_OK, leaves the
        // page as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_RECHARGE) {
            mQueryShopWv.setVisibility(View.VISIBLE);
            mErrorLl.setVisibility(View.GONE);
            mQueryShopWv.removeAllViews();
            mQueryShopWv.loadUrl(mUrl);
        }
    }

    private class ExampleWebViewClien extends WebViewClient {  //页面加载时  会调用这个类下面的方法

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
        }

        /**
         * Followed links stay in this WebView; returning true marks the URL as handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {           //不使用第三方浏览器 浏览网页
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);    //页面加载完毕
            // A finished URL containing 404.php counts as a failed load. Loading stops and the
            // error panel replaces the WebView until the user taps it to retry.
            if (url.contains("404.php")) {
                view.stopLoading();
                view.clearView();
                mErrorLl.setVisibility(View.VISIBLE);
                mQueryShopWv.setVisibility(View.GONE);

            } else {
                // The bottom bar with the signature and print buttons appears only for path 1.
                if (path == 1) {
                    mRechargeLl.setVisibility(View.VISIBLE);
                } else {
                    mRechargeLl.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);     //页面开始加载
            // Close is visible only while the WebView reports history to go back to, checked at
            // the start of each page load.
            if (mQueryShopWv.canGoBack()) {
                mTitleLayout.setCloseVisibility(true);
            } else {
                mTitleLayout.setCloseVisibility(false);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    private class WebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The progress bar is hidden at 100 and shown with the current value at every other
            // step.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }
    }


}
