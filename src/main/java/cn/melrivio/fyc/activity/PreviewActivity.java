/*
 * Shows an order's web page in a WebView and lets the user share its link to WeChat. onCreate
 * reads the page URL, the share fields and the order details from intent extras. It then builds
 * the views and starts a background download of the share image. The share listeners use that
 * image once it has arrived and otherwise fall back to the app logo. A WebViewClient keeps
 * navigation inside the view, cancels the load on SSL errors and swaps in an error layout when a
 * 404 page finishes. A WebChromeClient drives the progress bar.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.TransparencyUtils;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.WxShareUtils;
import cn.melrivio.fyc.widget.ShowBottomDialog;
import cn.melrivio.fyc.widget.Statusbar;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Executors;

/**
 * 客户交车网页展示界面
 */
public class PreviewActivity extends BaseActivity {
    //保存工单列表传递过来的车牌号
    private String mCarPlate = "";
    //保存工单列表传递过来的订单id
    private long mOrderCarId;
    //保存工单列表传递过来的订单号
    private String mOrderNumber = "";
    //页面链接地址
    private String mUrl;
    //订单的WebView
    private WebView mQueryShopWv;
    private WebSettings webSettings;
    //顶部标题栏
    private TitleOederLayout mTitleLayout = null;
    //加载页面进度条
    private ProgressBar pb;
    //加载页面404错误显示
    private LinearLayout mErrorLl;
    //自定义控件底部分享弹框
    private ShowBottomDialog showBottomDialog;
    //UIL框架
    private ImageLoader mImageLoader;
    //分享需要的数据参数
    private String mPrintLable = "";
    /**
     * Filled from the CAR_INFO extra and used as the share title.
     */
    private String mShareTitle = "";
    private String mShareDes = "";
    /**
     * The URL that DownloadUrlBitmap fetches; it stays empty unless the CAR_INFO extra is present.
     */
    private String mShareImg = "";
    //微信分享图片
    private Bitmap mBitmap;
    //微信分享
    private WxShareUtils wxShareUtils;

    /**
     * Field initialisers run after the object exists, so this already refers to the activity.
     */
    private Context mContext = this;

    public static final String PRINT_LABLE = "print_lable";
    public static final String CAR_INFO = "car_info";
    public static final String SHARE_DES = "share_des";
    public static final String SHARE_IMG = "share_img";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        mImageLoader = ImageLoader.getInstance();
        wxShareUtils = WxShareUtils.getInstance(mContext);
        TransparencyUtils.getInstance(mContext).setStatusBarFullTransparent(PreviewActivity.this);

        Statusbar statusbar = (Statusbar) findViewById(R.id.status_bar_layout);
        Utils.getStatusBarHeight(PreviewActivity.this, statusbar);

        // Both the page load and the two share calls use this URL.
        mUrl = getIntent().getStringExtra("payurl");
        //获取订单列表传递过来的值，车牌号
        if(getIntent().hasExtra("car_plate")){
            mCarPlate = getIntent().getStringExtra("car_plate");
        }
        if(getIntent().hasExtra(PRINT_LABLE)){
            mPrintLable = getIntent().getStringExtra(PRINT_LABLE);
        }
        // The description and image extras are read only when CAR_INFO exists; otherwise all three
        // stay empty.
        if(getIntent().hasExtra(CAR_INFO)){
            mShareTitle = getIntent().getStringExtra(CAR_INFO);
            mShareDes = getIntent().getStringExtra(SHARE_DES);
            mShareImg = getIntent().getStringExtra(SHARE_IMG);
        }
        //获取订单列表传递过来的值，订单号
        if(getIntent().hasExtra("order_numbre_info")){
            mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        }
        if(getIntent().hasExtra("orderCarId")){
            mOrderCarId = getIntent().getLongExtra("orderCarId",0);
        }
        initView();
        // Runs on a new cached thread pool instead of the default serial executor; the task passes
        // no parameters and reads mShareImg directly.
        new DownloadUrlBitmap().executeOnExecutor(Executors.newCachedThreadPool());
    }
    //初始化控件
    @SuppressWarnings("deprecation")
    private void initView(){
        showBottomDialog = new ShowBottomDialog(mContext);
        mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);

        mErrorLl = (LinearLayout) findViewById(R.id.hand_write_error);
        pb = (ProgressBar) findViewById(R.id.progressBar);

        //设置Title
        mTitleLayout.setOrder(mOrderNumber + " - " + mCarPlate);
        //返回按钮监听
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.finish();
            }
        });
        //分享按钮打开底部分享框
        mTitleLayout.setShareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomDialog.show();
            }
        });
        //分享微信好友
        showBottomDialog.setWeChatOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBitmap stays null until the download finishes, or for good if it failed; the
                // logo is then decoded once and kept.
                if(mBitmap == null){
                    mBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                }
                // This listener passes 0 and the moments listener passes 1; every other argument
                // is the same.
                wxShareUtils.shareUrl(mUrl, mShareTitle, mBitmap,mShareDes, 0);
                showBottomDialog.dismiss();
            }
        });
        //分享朋友圈
        showBottomDialog.setWeChatFriendsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBitmap == null){
                    mBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                }
                wxShareUtils.shareUrl(mUrl,mShareTitle, mBitmap,mShareDes, 1);
                showBottomDialog.dismiss();
            }
        });

        //WebView的初始化设置
        mQueryShopWv = (WebView) findViewById(R.id.query_shop_wv);
        webSettings = mQueryShopWv.getSettings();
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置使用支持viewport
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        //设置在WebView内部是否用内置的缩放机制有效
        webSettings.setBuiltInZoomControls(true);
        //设置在WebView内部用户不使用页面放大或缩小时显示或隐藏屏幕缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 设置支持 SingleColumn
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //监听WebView加载不同的页面事件
        mQueryShopWv.setWebViewClient(new ExampleWebViewClien());
        //通过webView监听加载进度条
        mQueryShopWv.setWebChromeClient(new WebChrome());
        // Loading comes after both clients are set, so the first page's start, progress and finish
        // events reach them.
        mQueryShopWv.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down after the activity's own onDestroy; the image loader's memory
        // and disc caches are cleared as well.
        mQueryShopWv.removeAllViews();
        mQueryShopWv.destroy();
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiscCache();
        // mBitmap may hold the downloaded image or the logo decoded by a share click.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    //设置webView的监听事件
    private class ExampleWebViewClien extends WebViewClient {
        //处理ssl错误：证书无效时不继续加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handle, SslError error) {
            // Cancelling stops the load instead of proceeding past the certificate error.
            handle.cancel();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            switch (errorResponse.getStatusCode()) {
                case 404:
                    break;
                default:
                    break;
            }
        }

        //加载的url放在当前view中
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading in this same view keeps every link inside the app.
            view.loadUrl(url);
            return true;
        }

        //页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Detection is by URL alone: any finished URL containing 404.php hides the WebView and
            // shows the error layout in its place.
            if (url.contains("404.php")) {//url包含了404,那么显示的一个404网页
                view.stopLoading();
                view.clearView();
                mErrorLl.setVisibility(View.VISIBLE);
                mQueryShopWv.setVisibility(View.GONE);
            }
        }

        //设置每个url开始加载时的处理，如点击webView中的一个连接，就可以执行到这里
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // canGoBack is checked as each page starts, so the close control appears once there is
            // history to go back to.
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

    //获取网络图片
    private class DownloadUrlBitmap extends AsyncTask<String,Void,Bitmap>{

        @Override
        protected Bitmap doInBackground(String... strings) {
            // UIL 1.8.6 没有 loadImageSync，直接下载并解码
            try (java.io.InputStream in = new java.net.URL(mShareImg).openStream()) {
                // decodeStream gives null for undecodable data, and any exception, such as a
                // malformed or empty URL, also gives null; both leave the logo fallback in use.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, the same thread as the share click listeners
            // that read mBitmap.
            mBitmap = bitmap;
        }
    }

    //监听WebView的进度
    private class WebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it with that percentage, so a new page
            // load makes it reappear.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
            }
        }
    }
}
