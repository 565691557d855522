/*
 * Looks up a vehicle's 4S-shop service record for a VIN and shows it in an embedded WebView.
 * QueryFourShop and the restart label's click both start a GetQueryFourShopTask. Its listener
 * either loads the returned record URL into the WebView, or hides the WebView and shows the label
 * panel with a message. The isQuery flag is shared by these paths: once a record URL has arrived,
 * it stops QueryFourShop from repeating the lookup for the same VIN, and a new VIN or confirming
 * the "already queried" dialog sets it back. Only one task runs at a time, and onDestroy clears
 * the WebView and cancels any task.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.QueryFourShopModel;
import cn.melrivio.fyc.task.GetQueryFourShopTask;
import cn.melrivio.fyc.util.Utils;

import java.util.concurrent.Executors;

/**
 * 4s店查询
 */
public class QueryFourShopActivity extends BaseActivity implements View.OnClickListener {

    public static final String QUERY_FOUR_SHOP = "query_four_shop";

    /**
     * Set at construction, so it refers to this activity wherever a context is needed for toasts,
     * dialogs and the task.
     */
    private Context mContext = this;

    private WebView mQueryShopWv;
    private TextView mRestartTv;
    private WebSettings webSettings;
    private LinearLayout mShowLl;
    private GetQueryFourShopTask mGetQueryFourShopTask;
    private String mVin;
    private String mOrderNumber;
    private TextView mLableTv;
    /**
     * Starts true so the first lookup runs. It becomes false after a record URL is received, which
     * makes QueryFourShop return early until the VIN changes or the dialog is confirmed.
     */
    private boolean isQuery = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queryfourshop);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mQueryShopWv = (WebView) findViewById(R.id.query_shop_wv);
        webSettings = mQueryShopWv.getSettings();
        mShowLl = (LinearLayout) findViewById(R.id.show_ll);
        mLableTv = (TextView) findViewById(R.id.query_lable_tv);
        mRestartTv = (TextView) findViewById(R.id.query_restart_tv);
        mRestartTv.setOnClickListener(this);
        // JavaScript is on for the loaded record pages, and wide viewport with overview mode
        // scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mQueryShopWv.setWebViewClient(new ExampleWebViewClien());
        // Consumes a BACK key-down only while the WebView has history, stepping back one page.
        // Otherwise it returns false so the activity handles BACK and closes.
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
                }
                return false;
            }
        });
    }


    /**
     * 查询4s记录
     */
    public void QueryFourShop(String vin, String orderNumber) {
        // A different non-null VIN re-enables lookup. Example: after VIN A returned a record,
        // isQuery is false, so calling again with A returns at the isQuery check, while calling
        // with B sets isQuery true and queries. A null VIN skips this and is rejected below.
        if (vin != null && !vin.equals(mVin)) {
            isQuery = true;
        }
        mVin = vin;
        // A null or empty VIN shows a toast and stops. mVin is still overwritten, so the restart
        // label also refuses until a valid VIN is given.
        if (mVin == null || TextUtils.isEmpty(mVin)) {
            Utils.showToast(mContext, "vin码不能为空，请填写vin码！");
            return;
        }

        if (!isQuery) {
            return;
        }

        mLableTv.setText(getString(R.string.query_lable));

        // Stored before the task check so the restart label reuses the latest order number, even
        // when no new task is started here.
        mOrderNumber = orderNumber;

        // A new task is created only when none exists, the last one was cancelled, or it has
        // finished. While one is running this call does nothing further, so requests never
        // overlap.
        if (mGetQueryFourShopTask == null || mGetQueryFourShopTask.isCancelled() || mGetQueryFourShopTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetQueryFourShopTask = new GetQueryFourShopTask(mContext, mVin, orderNumber, new GetQueryFourShopTask.IQueryFourShopListener() {
                @Override
                public void onResult(boolean isSuccess, QueryFourShopModel obj, String msg) {
                    if (isSuccess) {
                        // A success without a record URL leaves the views and isQuery unchanged.
                        if (!TextUtils.isEmpty(obj.getFoursRecord())) {
                            isQuery = false;
                            // An empty message means a fresh record, so the page is shown. A
                            // non-empty message means this order was already queried, so the page
                            // is hidden and a dialog asks before loading it.
                            if (TextUtils.isEmpty(obj.getMsg())) {
                                mQueryShopWv.setVisibility(View.VISIBLE);
                                mShowLl.setVisibility(View.GONE);
                                mQueryShopWv.loadUrl(obj.getFoursRecord() + "");
                            } else {
                                mQueryShopWv.setVisibility(View.GONE);
                                mShowLl.setVisibility(View.VISIBLE);
                                mQueryShopWv.clearFormData();
                                mQueryShopWv.clearHistory();
                                mQueryShopWv.clearView();
                                mLableTv.setText("该订单已查询过4S记录");
                                // Confirming the dialog re-enables lookup and loads the same
                                // record URL into the WebView, which is made visible first.
                                Utils.showGetQueryDialog(mContext, "该订单已查询VIN：" + obj.getVin() + "的4S记录!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isQuery = true;
                                        mShowLl.setVisibility(View.GONE);
                                        if (mQueryShopWv.getVisibility() != View.VISIBLE) {
                                            mQueryShopWv.setVisibility(View.VISIBLE);
                                        }
                                        mQueryShopWv.loadUrl(obj.getFoursRecord() + "");
                                    }
                                });

                            }

                        }
                    } else {
                        // On failure the server message appears both as a toast and in the label.
                        // The WebView is hidden and cleared of its form data, history and content.
                        Utils.showToast(mContext, msg);
                        mLableTv.setText(msg);
                        mQueryShopWv.setVisibility(View.GONE);
                        mShowLl.setVisibility(View.VISIBLE);
                        mQueryShopWv.clearFormData();
                        mQueryShopWv.clearHistory();
                        mQueryShopWv.clearView();
                    }
                }
            });
            // Each run gets its own new cached thread pool rather than the shared AsyncTask
            // executor.
            mGetQueryFourShopTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-runs the lookup with the stored VIN and order number regardless of isQuery. It
            // uses the same one-task-at-a-time check and the same result handling as
            // QueryFourShop.
            case R.id.query_restart_tv:
                if (mVin != null && !mVin.isEmpty()) {
                    if (mGetQueryFourShopTask == null || mGetQueryFourShopTask.isCancelled() || mGetQueryFourShopTask.getStatus() == AsyncTask.Status.FINISHED) {
                        mGetQueryFourShopTask = new GetQueryFourShopTask(mContext, mVin, mOrderNumber, new GetQueryFourShopTask.IQueryFourShopListener() {
                            @Override
                            public void onResult(boolean isSuccess, QueryFourShopModel obj, String msg) {
                                if (isSuccess) {
                                    if (!TextUtils.isEmpty(obj.getFoursRecord())) {
                                        isQuery = false;
                                        if (TextUtils.isEmpty(obj.getMsg())) {
                                            mQueryShopWv.setVisibility(View.VISIBLE);
                                            mShowLl.setVisibility(View.GONE);
                                            mQueryShopWv.loadUrl(obj.getFoursRecord() + "");
                                        } else {
                                            mQueryShopWv.setVisibility(View.GONE);
                                            mShowLl.setVisibility(View.VISIBLE);
                                            mQueryShopWv.clearFormData();
                                            mQueryShopWv.clearHistory();
                                            mQueryShopWv.clearView();
                                            mLableTv.setText("该订单已查询过4S记录");
                                            Utils.showGetQueryDialog(mContext, "该订单已查询VIN：" + obj.getVin() + "的4S记录!", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    isQuery = true;
                                                    mShowLl.setVisibility(View.GONE);
                                                    if (mQueryShopWv.getVisibility() != View.VISIBLE) {
                                                        mQueryShopWv.setVisibility(View.VISIBLE);

                                                    }
                                                    mQueryShopWv.loadUrl(obj.getFoursRecord() + "");
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    Utils.showToast(mContext, msg);
                                    mLableTv.setText(msg);
                                    mQueryShopWv.setVisibility(View.GONE);
                                    mShowLl.setVisibility(View.VISIBLE);
                                    mQueryShopWv.clearFormData();
                                    mQueryShopWv.clearHistory();
                                    mQueryShopWv.clearView();
                                }
                            }
                        });
                        mGetQueryFourShopTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                } else {
                    Utils.showToast(mContext, "vin码不能为空，请填写vin码！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears cached pages, form data and history and cancels any lookup still in progress,
        // then drops the WebView reference.
        mQueryShopWv.clearCache(true);
        mQueryShopWv.clearFormData();
        mQueryShopWv.clearHistory();
        mQueryShopWv.clearView();
        if (mGetQueryFourShopTask != null) {
            mGetQueryFourShopTask.cancel(true);
        }
        mQueryShopWv = null;
    }


    private class ExampleWebViewClien extends WebViewClient {  //页面加载时  会调用这个类下面的方法

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load, so the page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {           //不使用第三方浏览器 浏览网页
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);    //页面加载完毕
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);     //页面开始加载
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

}
