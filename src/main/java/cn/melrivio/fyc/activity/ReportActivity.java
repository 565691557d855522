/*
 * Shows a report in the parent's WebView page, with the title bar text set after super.onCreate
 * has built the layout.
 */
package cn.melrivio.fyc.activity;

import android.os.Bundle;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.widget.TitleOederLayout;

/**
 * 检测报告网页：与用户协议页相同的 WebView 页面（布局 activity_preview），
 * 地址放在 "url"（父类读取），标题放在 EXTARS_TITLE。
 */
public class ReportActivity extends UserAgreementActivity {
	public static final String EXTARS_TITLE = "title";
	public static final String EXTARS_WEBVIEW_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TitleOederLayout) findViewById(R.id.title_layout)).setOrder(getIntent().getStringExtra(EXTARS_TITLE));
	}
}
