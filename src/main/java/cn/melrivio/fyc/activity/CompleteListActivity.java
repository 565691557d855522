/*
 * Shows the logged-in user's published reports in a pull-to-refresh list, fetched in pages through
 * GetPublishedListTask and held by CompleteAdapter. A pull, or startFirshRefresh, runs
 * getLatestList with id 0, and its result replaces the adapter data. Reaching the last item
 * requests again from the adapter's smallest id, and that result is appended. After each result, a
 * page of at least 10 items turns on scroll loading and the footer, and a shorter page turns them
 * off; when the adapter is empty, a tappable empty or failure view is shown instead. Login state,
 * checked in onCreate and onResume, decides whether the list is shown, and tapping a row opens
 * ReportActivity for that report.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.CompleteAdapter;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.Report;
import cn.melrivio.fyc.task.GetPublishedListTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 已发布
 * 
 */
public class CompleteListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout mSubmittedListLayout = null; // 已提交的列表布局

	private PullToRefreshListView mPullRefreshListView = null; // 已发布列表

	private ViewGroup mListEmptyView = null; // 列表为空显示的布局
	private ViewGroup mListLoadingFailView = null; // 列表加载失败显示的布局

	private ListView mCompleteListLv = null; // 已发布列表
	private CompleteAdapter mCompleteAdapter = null; // 适配器
	private View mFooterView = null; // 页脚

	/**
	 * Read from the launching intent and passed unchanged to every request; if the extra is
	 * absent, getStringExtra returns null and replaces this default.
	 */
	private String type = ""; // 获取的数据类型

	/**
	 * Set before a next-page request and cleared in its callback, so repeated last-item events
	 * while a page is loading start only one request; the pull-refresh path ignores it.
	 */
	private boolean mLoadingMore = false; // 下一页请求进行中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which finds every view by id in this layout.
		setContentView(R.layout.activity_complete_list);

		// 初始化意图
		type = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		// 初始化页面
		initView();
	}

	/**
	 * Coming back to the screen re-checks login to show or hide the list; data is reloaded
	 * only from onCreate, a pull, or when a hidden list becomes visible.
	 */
	@Override
	protected void onResume() {
		// On first start, initView has already made the list visible, so wasHidden is false here
		// and no second load starts; after a logout and login elsewhere, the hidden list becomes
		// visible and reloads.
		super.onResume();

		// 根据登录情况切换显示
		switchViewDisplay(false);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		mSubmittedListLayout = (LinearLayout) findViewById(R.id.submitted_list_layout);
		// setRefreshing on this control puts it into the refreshing state and calls the listener
		// registered below, so startFirshRefresh and a manual pull both end in getLatestList.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.complete_lv);
		// 设置刷新监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取最新的数据
				getLatestList(refreshView);
			}
		});
		// 设置滑动监听
		mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
		// 设置加载出错时调整操作
		mListEmptyView = (ViewGroup) View.inflate(this, R.layout.list_loading_empty_view, null);
		mListLoadingFailView = (ViewGroup) View.inflate(this, R.layout.list_loading_fail_view, null);
		mListEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when a network is present; otherwise the view stays and a toast is
				// shown. The empty view is detached first so it does not cover the list while
				// refreshing.
				if (Utils.CheckNetworkConnection(context)) {
					mListEmptyView.setVisibility(View.GONE);
					mPullRefreshListView.setEmptyView(null);
					startFirshRefresh();
				} else {
					Utils.showToast(context, R.string.networkerror);
				}
			}
		});
		mListLoadingFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.CheckNetworkConnection(context)) {
					mListLoadingFailView.setVisibility(View.GONE);
					mPullRefreshListView.setEmptyView(null);
					startFirshRefresh();
				} else {
					Utils.showToast(context, R.string.networkerror);
				}
			}
		});

		// 获取listview
		mCompleteListLv = mPullRefreshListView.getRefreshableView();

		// 设置适配器
		mCompleteAdapter = new CompleteAdapter(context, new ArrayList<Report>());
		// The adapter starts with an empty list, so isEmpty stays true until a load returns rows;
		// that decides which overlay the callbacks show.
		mCompleteListLv.setAdapter(mCompleteAdapter);

		// 设置条目点击事件
		mCompleteListLv.setOnItemClickListener(this);

		// 根据登录情况切换显示
		switchViewDisplay(true);
	}

	/**
	 * 根据登录情况切换显示
	 * 
	 * @param refresh
	 *            true 刷新数据
	 */
	private void switchViewDisplay(boolean refresh) {
		// 1.是否登录
		if (GlobalInfo.hasLogin(context)) {
			// 已登录，显示列表
			boolean wasHidden = mSubmittedListLayout.getVisibility() != View.VISIBLE;
			// wasHidden is read before this call, because afterwards the layout is always visible.
			mSubmittedListLayout.setVisibility(View.VISIBLE);
			// The first display, or a list that was hidden before, triggers a load; otherwise
			// returning to the screen does not refetch.
			if (refresh || wasHidden) {
				// 设置从网络刷新数据
				startFirshRefresh();
			}
		} else {
			// 未登录,不显示列表
			mSubmittedListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始刷新数据
	 */
	private void startFirshRefresh() {
		// 刷新数据
		mPullRefreshListView.setRefreshing(false);
	}

	/**
	 * 获取最新的数据
	 * 
	 * @param refreshView
	 *            刷新控件
	 */
	private void getLatestList(final PullToRefreshBase<ListView> refreshView) {
		// 获取已发布的列表
		GetPublishedListTask task = new GetPublishedListTask(context, 2, 0, type, new GetPublishedListTask.ICompleteResultListener() {
			@Override
			public void onResult(boolean succes, ArrayList<Report> reportList, String msg) {
				// Runs for success and failure alike: it stops the spinner and hides both
				// overlays, so only the branch below can show one again.
				mPullRefreshListView.onRefreshComplete();
				mListEmptyView.setVisibility(View.GONE);
				mListLoadingFailView.setVisibility(View.GONE);

				if (succes) {
					if (refreshView != null) {
						// 更新下拉时间
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// The last-updated label changes only after a successful load.
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}

					// 更新数据
					if (reportList != null) {
						// Ten is the full-page size. With 10 or more rows, scroll loading is
						// enabled and the footer is added or shown; with 7 rows, the listener is
						// removed and the footer becomes INVISIBLE, so it keeps its space. A
						// successful null list leaves the data untouched.
						if (reportList.size() < 10) {
							// 请求的数据量小于10，不可以显示页脚
							mPullRefreshListView.setOnLastItemVisibleListener(null);
							// 隐藏页脚
							if (mFooterView != null)
								mFooterView.setVisibility(View.INVISIBLE);
						} else {
							// 滑动加载
							mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

							// The footer is inflated and added only once; later pages just toggle
							// its visibility.
							if (mFooterView == null) {
								// 创建页脚
								mFooterView = View.inflate(context, R.layout.list_view_footer, null);
								mCompleteListLv.addFooterView(mFooterView);
							} else {
								// 设置页脚可见
								mFooterView.setVisibility(View.VISIBLE);
							}
						}
						// 设置数据
						mCompleteAdapter.setData(reportList);
					}

					// 设置为空时的视图
					if (mCompleteAdapter.isEmpty()) {
						// 刷新出来的数据为空
						mListEmptyView.setVisibility(View.VISIBLE);
						// The empty view appears only when nothing is loaded, for example when a
						// refresh returns zero rows.
						mPullRefreshListView.setEmptyView(mListEmptyView);
					}
				} else {
					// 请求失败
					// 设置为空时的视图
					if (mCompleteAdapter.isEmpty()) {
						// 刷新出来的数据为空
						mListLoadingFailView.setVisibility(View.VISIBLE);
						// If rows are already shown, a failed refresh keeps them and only shows
						// the toast.
						mPullRefreshListView.setEmptyView(mListLoadingFailView);
					}

					// 关闭页脚
					if (mFooterView != null)
						mFooterView.setVisibility(View.INVISIBLE);

					// When the task gives no message, a fallback is formatted from two string
					// resources.
					if (TextUtils.isEmpty(msg))
						msg = String.format(context.getString(R.string.get_published_list_fail), context.getString(R.string.submit_check));

					// 提示
					Utils.showToast(context, msg);
				}
			}
		});
		// The task is given a new cached thread pool on every call.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 滑动到最后一个的监听
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// This drops scroll events that arrive while a page is still loading.
			if (mLoadingMore)
				return;
			mLoadingMore = true;

			// 获取最小的id，最早的id
			long id = mCompleteAdapter.getMinId();

			// 获取已发布列表的数据
			GetPublishedListTask task = new GetPublishedListTask(context, 2, id, type, new GetPublishedListTask.ICompleteResultListener() {
				@Override
				public void onResult(boolean succes, ArrayList<Report> reportList, String msg) {
					// Cleared before anything else, so a failed page can be tried again on the
					// next scroll to the end.
					mLoadingMore = false;
					mListEmptyView.setVisibility(View.GONE);
					mListLoadingFailView.setVisibility(View.GONE);
					if (succes) {
						// 更新数据
						if (reportList != null) {
							// Same page-size rule as the refresh, but the rows are appended with
							// addData. A short page removes this listener itself, so nothing loads
							// on scroll until a refresh returns at least 10 rows.
							if (reportList.size() < 10) {
								// 请求的数据量小于10，不可以显示页脚
								mPullRefreshListView.setOnLastItemVisibleListener(null);
								// 隐藏页脚
								if (mFooterView != null)
									mFooterView.setVisibility(View.INVISIBLE);
							} else {
								// 滑动加载
								mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
								if (mFooterView == null) {
									// 创建页脚
									mFooterView = View.inflate(context, R.layout.list_view_footer, null);
									mCompleteListLv.addFooterView(mFooterView);
								} else {
									// 设置页脚可见
									mFooterView.setVisibility(View.VISIBLE);
								}
							}

							// 添加尾部的数据
							mCompleteAdapter.addData(reportList);
						}

						// 设置为空时的视图
						if (mCompleteAdapter.isEmpty()) {
							// 刷新出来的数据为空
							mListEmptyView.setVisibility(View.VISIBLE);
							mPullRefreshListView.setEmptyView(mListEmptyView);
						}
					} else {
						// 请求失败
						// 设置为空时的视图
						if (mCompleteAdapter.isEmpty()) {
							// 刷新出来的数据为空
							mListLoadingFailView.setVisibility(View.VISIBLE);
							// Failure overlays show only when the adapter holds no rows.
							mPullRefreshListView.setEmptyView(mListLoadingFailView);
						}

						// 关闭页脚
						if (mFooterView != null)
							mFooterView.setVisibility(View.INVISIBLE);

						if (TextUtils.isEmpty(msg))
							msg = String.format(context.getString(R.string.get_published_list_fail), context.getString(R.string.submit_check));

						// 提示
						Utils.showToast(context, msg);
					}
				}
			});
			task.executeOnExecutor(Executors.newCachedThreadPool());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 获取item的数据
		Report report = mCompleteAdapter.getItem(position - mCompleteListLv.getHeaderViewsCount());

		// The position includes header views, so the header count is subtracted; with one header,
		// position 1 maps to item 0. A null report opens nothing.
		if (report == null)
			return;

		// 重定向意图
		Intent intent = new Intent(this, ReportActivity.class);
		// 设置标题
		intent.putExtra(ReportActivity.EXTARS_TITLE, report.getBrandCaption());
		// 打开合成好的页面
		String targetUrl = "http://www.reports.example/condition/report/pad?id=" + report.getId() + "&pad=1";
		// The report page address is built from the report id, and the brand caption becomes the
		// title.
		intent.putExtra(ReportActivity.EXTARS_WEBVIEW_URL, targetUrl);
		startActivity(intent);
	}
}
