/*
 * Shows the page from the intent extra "url" in a WebView under a title bar, titled "用户协议" when
 * "type" is 1 and "隐私政策" when it is 2. JavaScript is enabled and the page is scaled to fit the
 * screen. A progress bar follows loading, links open inside the same WebView, and certificate
 * errors cancel the load. A finished URL containing "404.php" swaps the WebView for an error
 * layout.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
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
import cn.melrivio.fyc.widget.Statusbar;
import cn.melrivio.fyc.widget.TitleOederLayout;

public class UserAgreementActivity extends BaseActivity {
	private TitleOederLayout mTitleLayout = null;
	private Context mContext = this;
    private WebView mQueryShopWv;
	private WebSettings webSettings;
	private ProgressBar pb;
	private String mUrl;
	private int type;
	private LinearLayout mErrorLl;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		TransparencyUtils.getInstance(mContext).setStatusBarFullTransparent(this);
		Utils.getStatusBarHeight(this, (Statusbar) findViewById(R.id.status_bar_layout));
		// A missing "type" defaults to 0, which leaves the title unset.
		type = getIntent().getIntExtra("type", 0);
		mUrl = getIntent().getStringExtra("url");
		initView();
    }

	private void initView() {
		mTitleLayout = (TitleOederLayout)findViewById(R.id.title_layout);
		mErrorLl = (LinearLayout) findViewById(R.id.hand_write_error);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		if (type == 1) {
			mTitleLayout.setOrder("用户协议");
		} else if (type == 2) {
			mTitleLayout.setOrder("隐私政策");
		}
		mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mQueryShopWv = (WebView)findViewById(R.id.query_shop_wv);
		webSettings = mQueryShopWv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
		// also lays content out in one column.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mQueryShopWv.setWebViewClient(new ExampleWebViewClien());
		mQueryShopWv.setWebChromeClient(new WebChrome());
		mQueryShopWv.loadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are detached before destroy() releases the WebView.
		mQueryShopWv.removeAllViews();
		mQueryShopWv.destroy();
	}

	private class WebChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows and updates it, so it reappears for
			// each new page load.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
			}
		}
	}

	private class ExampleWebViewClien extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书校验失败时取消加载
			handler.cancel();
		}

		@Override
		@RequiresApi(api = 21)
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			errorResponse.getStatusCode();
		}

		/**
		 * Loading every link here and returning true keeps navigation inside this screen rather
		 * than handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView v, String url) {
			v.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Error pages are detected only by URL. A finished load whose URL contains "404.php"
			// is stopped and cleared, and the error layout replaces the WebView.
			if (url.contains("404.php")) {
				view.stopLoading();
				view.clearView();
				mErrorLl.setVisibility(View.VISIBLE);
				mQueryShopWv.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// At each page start, the close button is shown only when the WebView has history to
			// go back to, for example after a link was followed from the first page.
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

}
