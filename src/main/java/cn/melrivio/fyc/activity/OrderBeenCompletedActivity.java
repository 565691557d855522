/*
 * Shows the signed-in user's completed orders in a pull-to-refresh list that loads pages of orders
 * in the background. A pull, or a tap on the empty or failure view, runs a refresh that replaces
 * the list from id 0. Reaching the last row runs a load-more that appends the page after the
 * adapter's getMinId value. A page of fewer than 10 rows is taken as the end, so paging stops and
 * the footer goes. Both result callbacks drive the same shared views: footer, empty view, failure
 * view and adapter. Taps on a row dial a phone number or open a print preview.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.OrderBeenCompleteAdater;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.task.GetOrderBeenCompleteListTask;
import cn.melrivio.fyc.task.GetPromisePublishedInfoTask;
import cn.melrivio.fyc.task.GetPublishedInfoTask;
import cn.melrivio.fyc.task.GetUserPrintsTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.Statusbar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 
 *已完成
 */
public class OrderBeenCompletedActivity extends BaseActivity {
	private LinearLayout mSubmittedListLayout = null;
	private PullToRefreshListView mPullRefreshListView = null;
	/**
	 * Inflated in initView rather than taken from the layout, and only set as the list's empty
	 * view when a result leaves the adapter empty.
	 */
	private ViewGroup mListEmptyView = null;
	private ViewGroup mListLoadingFailView = null;

	private ListView mSubmittedListLv = null;
	private OrderBeenCompleteAdater mSubmittedAdapter = null;
	/**
	 * Backing list handed to the adapter; set to null in onDestroy together with the adapter.
	 */
	private ArrayList<OrderModel> mDetectionList = new ArrayList<OrderModel>();
	/**
	 * Null whenever no footer is attached, so the callbacks can tell whether to add a new footer
	 * or just show the old one.
	 */
	private View mFooterView = null;

	private GetPublishedInfoTask mGetPublishedInfoTask = null;
	private GetPromisePublishedInfoTask mGetPromisePublishedInfoTask = null;
	private GetOrderBeenCompleteListTask mGetOrderBeen = null;
	/**
	 * Kept apart from mGetOrderBeen so a refresh and a load-more each check and cancel only their
	 * own task.
	 */
	private GetOrderBeenCompleteListTask mLoadMoreTask = null;
	private Context mContext = this;

	/**
	 * 最后次请求后台的方式选择（类型）
	 */
	private int mRadioId = 0;
	private GetUserPrintsTask mGetUserDeptBalance = null;
	public static final String ORDER_BEEN_COMPLETE_TAG = "order_been_complete_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitted_list);
		Utils.getStatusBarHeight(OrderBeenCompletedActivity.this,
				(Statusbar) findViewById(R.id.status_bar_layout));
		// Must run before initView, which attaches mLastItemVisibleListener; swapping the order
		// would attach null and paging would never start.
		setOnRadioListener(0);
		initView();

	}

	/**
	 * Built once in setOnRadioListener with a fixed type; the callbacks detach it at the end of
	 * the data and attach it again when a full page arrives.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = null;

	/**
	 * Only builds the listener; nothing is sent until the list scrolls to its last row while the
	 * listener is attached.
	 */
	private void setOnRadioListener(final int type) {
		mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A load-more already in flight wins; repeated last-row events are dropped instead
				// of starting a second request for the same page.
				if (mLoadMoreTask != null
						&& mLoadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
				// The adapter's getMinId value is the paging id, whereas a refresh always asks
				// with id 0.
				int id = mSubmittedAdapter.getMinId();
				mLoadMoreTask = new GetOrderBeenCompleteListTask(context, id, type,
						new GetOrderBeenCompleteListTask.ICompleteResultListener() {
							@Override
							public void onResult(boolean result,
									ArrayList<OrderModel> infos,
									String failedLabel, String errmsg) {
								mListEmptyView.setVisibility(View.GONE);
								mListLoadingFailView.setVisibility(View.GONE);
								if (result) {
									if (infos != null) {
										// Ten rows is the page-size threshold: a page of 7 means
										// nothing follows, so paging is switched off and the
										// footer is removed; a page of 10 keeps paging on.
										if (infos.size() < 10) {
											mPullRefreshListView
													.setOnLastItemVisibleListener(null);
											if (mFooterView != null) {
												mFooterView
														.setVisibility(View.INVISIBLE);
												mSubmittedListLv
														.removeFooterView(mFooterView);
												mFooterView = null;
											}
										} else {
											mPullRefreshListView
													.setOnLastItemVisibleListener(mLastItemVisibleListener);
											if (mFooterView == null) {
												mFooterView = View
														.inflate(
																context,
																R.layout.list_view_footer,
																null);
												mSubmittedListLv
														.addFooterView(mFooterView);
											} else {
												mFooterView
														.setVisibility(View.VISIBLE);
											}
										}
										// Appends to the rows already shown, unlike the refresh
										// path, which replaces them.
										mSubmittedAdapter.addData(infos);
									}
									if (mSubmittedAdapter.isEmpty()) {
										mListEmptyView
												.setVisibility(View.VISIBLE);
										mPullRefreshListView
												.setEmptyView(mListEmptyView);
									}
								} else {
									// A failed load-more over rows already shown keeps those rows
									// and only shows the toast; the failure view appears only when
									// nothing is listed.
									if (mSubmittedAdapter.isEmpty()) {
										mListLoadingFailView
												.setVisibility(View.VISIBLE);
										mPullRefreshListView
												.setEmptyView(mListLoadingFailView);
									}
									if (mFooterView != null) {
										mFooterView
												.setVisibility(View.INVISIBLE);
										mSubmittedListLv
												.removeFooterView(mFooterView);
										mFooterView = null;
									}
									// A server message is preferred; without one the toast text is
									// the get_published_list_fail format filled with the
									// submit_check string.
									String msg = errmsg;
									if (TextUtils.isEmpty(errmsg)) {
										msg = String
												.format(context
														.getResources()
														.getString(
																R.string.get_published_list_fail),
														context.getResources()
																.getString(
																		R.string.submit_check));
									}
									Utils.showToast(context, msg);
								}
							}
						});
				// Each request gets its own new cached thread pool, so it never waits behind other
				// AsyncTasks.
				mLoadMoreTask.executeOnExecutor(Executors.newCachedThreadPool(),
						new Void[0]);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Sets only the pull-to-refresh listener; type and radioId are captured here and radioId is
	 * stored in mRadioId after a successful refresh.
	 */
	private void initData(final int type, final int radioId) {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getLatestList(refreshView, type, radioId);
					}
				});

	}

	private void initView() {
		mSubmittedListLayout = (LinearLayout) findViewById(R.id.submitted_list_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.submitted_lv);
		initData(0, mRadioId);

		// Attached before any data exists; the first refresh result decides whether it stays.
		mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);

		mListEmptyView = (ViewGroup) View.inflate(this,
				R.layout.list_loading_empty_view, null);
		mListLoadingFailView = (ViewGroup) View.inflate(this,
				R.layout.list_loading_fail_view, null);
		// Tapping the empty view retries only with a network connection; clearing the empty view
		// first keeps it from covering the refreshing list.
		mListEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// The ListView inside the pull-to-refresh wrapper; footers are added to and removed from
		// this inner list.
		mSubmittedListLv = mPullRefreshListView.getRefreshableView();
		mSubmittedAdapter = new OrderBeenCompleteAdater(this, mDetectionList,
				new OrderBeenCompleteAdater.IItemOnClickListener() {

					@Override
					public void onMakePhone(String phone) {
						// ACTION_DIAL opens the dialer with the number filled in and places no
						// call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + phone);
						intent.setData(data);
						startActivity(intent);

					}

					@Override
					public void onEditClick(OrderModel model, String orderNum) {
					}

					@Override
					public void onClickPrints(OrderModel submittedDatas) {
						// Copies the order's preview, notice and share fields into extras for
						// PreviewActivity.
						String qrLabel = submittedDatas.getOrderNotice();
						long orderedCarId = submittedDatas.getOrderCarId();
						Intent intent = new Intent(mContext,
								PreviewActivity.class);
						intent.putExtra("car_plate", submittedDatas.getCarPlate());
						intent.putExtra("order_numbre_info", submittedDatas.getOrderNember());
						intent.putExtra("type",submittedDatas.getCheckType());
						intent.putExtra("orderCarId", orderedCarId);
						intent.putExtra("payurl", submittedDatas.getOrderPreview());
						intent.putExtra("print_lable", qrLabel);
						intent.putExtra("car_info", submittedDatas.getShareTitle());
						intent.putExtra("share_des", submittedDatas.getShareDes());
						intent.putExtra("share_img", submittedDatas.getShareImg());
						startActivity(intent);
					}
				});
		mSubmittedListLv.setAdapter(mSubmittedAdapter);
		// Passing true makes the first display also start a refresh when the user is signed in.
		switchViewDisplay(true);
	}

	/**
	 * Signed-out users see the list layout hidden and no request is made.
	 */
	private void switchViewDisplay(boolean isFirst) {
		if (GlobalInfo.hasLogin(context)) {
			mSubmittedListLayout.setVisibility(View.VISIBLE);
			if (isFirst) {
				startFirshRefresh();
			}
		} else {
			mSubmittedListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the list into its refreshing state, which fires the refresh listener set in initData
	 * and so calls getLatestList.
	 */
	private void startFirshRefresh() {
		mPullRefreshListView.setRefreshing(true);
	}

	/**
	 * refreshView may be null; it is only used for the last-updated label.
	 */
	private void getLatestList(final PullToRefreshBase<ListView> refreshView,
			final int type, final int radioId) {
		// A refresh in progress is cancelled before a new one starts, so only the newest request
		// replaces the list.
		if (mGetOrderBeen != null
				&& mGetOrderBeen.getStatus() == AsyncTask.Status.RUNNING) {
			mGetOrderBeen.onCancel();
		}
		mGetOrderBeen = new GetOrderBeenCompleteListTask(context, 0, type,
				new GetOrderBeenCompleteListTask.ICompleteResultListener() {
					@Override
					public void onResult(boolean result,
							ArrayList<OrderModel> infos, String failedLabel,
							String errmsg) {
						// Ends the refreshing state on success and on failure alike.
						mPullRefreshListView.onRefreshComplete();
						mListEmptyView.setVisibility(View.GONE);
						mListLoadingFailView.setVisibility(View.GONE);
						if (result) {
							// The label shows the time of this successful refresh as an
							// abbreviated date and time.
							if (refreshView != null) {
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
							}
							if (infos != null) {
								if (infos.size() < 10) {
									mPullRefreshListView
											.setOnLastItemVisibleListener(null);
									// Unlike the load-more path, a short refresh page hides the
									// footer but leaves it attached and mFooterView set.
									if (mFooterView != null) {
										mFooterView
												.setVisibility(View.INVISIBLE);
									}
								} else {
									mPullRefreshListView
											.setOnLastItemVisibleListener(mLastItemVisibleListener);
									if (mFooterView == null) {
										mFooterView = View
												.inflate(
														context,
														R.layout.list_view_footer,
														null);
										mSubmittedListLv
												.addFooterView(mFooterView);
									} else {
										mFooterView
												.setVisibility(View.VISIBLE);
									}
								}
								// Replaces all rows, dropping any pages appended by earlier
								// load-mores.
								mSubmittedAdapter.setData(infos);
								// Recorded only when a page arrived, so a failed or empty result
								// keeps the previous value.
								mRadioId = radioId;
							}
							if (mSubmittedAdapter.isEmpty()) {
								mListEmptyView.setVisibility(View.VISIBLE);
								mPullRefreshListView
										.setEmptyView(mListEmptyView);
							}
						} else {
							// On failure the rows already shown stay; the failure view is used
							// only when the adapter holds nothing.
							if (mSubmittedAdapter.isEmpty()) {
								mListLoadingFailView.setVisibility(View.VISIBLE);
								mPullRefreshListView
										.setEmptyView(mListLoadingFailView);
							}
							// The footer is hidden but kept, so a later full page makes it visible
							// again instead of inflating another.
							if (mFooterView != null) {
								mFooterView.setVisibility(View.INVISIBLE);
							}
							String msg = errmsg;
							if (TextUtils.isEmpty(errmsg)) {
								msg = String
										.format(context
												.getResources()
												.getString(
														R.string.get_published_list_fail),
												context.getResources()
														.getString(
																R.string.submit_check));
							}
							Utils.showToast(context, msg);
						}
					}
				});
		mGetOrderBeen.executeOnExecutor(Executors.newCachedThreadPool(),
				new Void[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// List tasks still running are cancelled before the views they use are dropped.
		if (mGetOrderBeen != null
				&& mGetOrderBeen.getStatus() == AsyncTask.Status.RUNNING) {
			mGetOrderBeen.onCancel();
		}
		if (mLoadMoreTask != null
				&& mLoadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadMoreTask.onCancel();
		}
		// References are dropped after super.onDestroy; the list tasks above were cancelled
		// through onCancel first.
		mGetPublishedInfoTask = null;
		mGetPromisePublishedInfoTask = null;
		mPullRefreshListView = null;
		mSubmittedAdapter = null;
		mDetectionList = null;
	}

	/**
	 * Loads one order's detection details and opens CheckOrderActivity with them; a null item does
	 * nothing.
	 */
	private void getPublishInfo(final OrderModel item) {
		if (item == null)
			return;
		// The stored config type picks the request: "preview" and "promise" use the promise task,
		// any other value uses the published-info task.
		if (ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE)
				.equals("preview")
				|| ConfigHelper.getInstance(context)
						.loadKey(ConfigHelper.CONFIG_TYPE).equals("promise")) {

			// Only the newest detail request of this kind runs; an earlier one still running is
			// cancelled.
			if (mGetPromisePublishedInfoTask != null
					&& mGetPromisePublishedInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetPromisePublishedInfoTask.onCancel();
			}
			mGetPromisePublishedInfoTask = new GetPromisePublishedInfoTask(
					context, item.getOrderCarId(), item.getCheckType(),
					new GetPromisePublishedInfoTask.IResultListener() {

						@Override
						public void onResult(boolean result, long lastDate,
								String errmsg, boolean isShowOrder,
								DetectionResult datas) {
							if (result) {
								Intent intent = new Intent(
										OrderBeenCompletedActivity.this,
										CheckOrderActivity.class);
								// The check type is parsed with Integer.valueOf, so it must be a
								// decimal string or a NumberFormatException is thrown.
								SparseArray<CompleteDatas> completes = Utils
										.getComplete(
												Integer.valueOf(item.getCheckType()),
												mContext);
								Bundle mBundle = new Bundle();
								mBundle.putSparseParcelableArray("complete",
										completes);
								intent.putExtras(mBundle);
								intent.putExtra("order_from",
										item.getOrderInfo());
								intent.putExtra("check_type",
										item.getCheckTypeName());
								intent.putExtra("from_submitted", true);
								intent.putExtra("order_numbre_info",
										item.getOrderNember());
								intent.putExtra("car_plate",
										item.getCarPlate());
								// The VIN comes from the returned detection result, while plate
								// and order number come from the list item.
								intent.putExtra("car_vin",
										datas.getCarVin());
								intent.putExtra("is_submitted", true);
								intent.putExtra("detection_result", datas);
								intent.putExtra(
										ConfigHelper.CONFIG_TYPE,
										item.getCheckType());
								startActivity(intent);
							} else {
								// The server message is shown if present, else the generic
								// detection-failure string.
								String msg = errmsg;
								if (TextUtils.isEmpty(errmsg)) {
									msg = context
											.getString(R.string.get_detection_info_falied);
								}
								Utils.showToast(context, msg);
							}
						}
					});
			mGetPromisePublishedInfoTask.executeOnExecutor(
					Executors.newCachedThreadPool(), new Void[0]);
		} else {
			if (mGetPublishedInfoTask != null
					&& mGetPublishedInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetPublishedInfoTask.onCancel();
			}
			mGetPublishedInfoTask = new GetPublishedInfoTask(context,
					item.getOrderCarId(), item.getCheckType(),
					new GetPublishedInfoTask.IResultListener() {

						@Override
						public void onResult(boolean result, long lastDate,
								String errmsg, boolean isShowOrder,
								DetectionResult datas) {
							if (result) {
								Intent intent = new Intent(
										OrderBeenCompletedActivity.this,
										CheckOrderActivity.class);
								SparseArray<CompleteDatas> completes = Utils
										.getComplete(
												Integer.valueOf(item.getCheckType()),
												mContext);
								Bundle mBundle = new Bundle();
								mBundle.putSparseParcelableArray("complete",
										completes);
								intent.putExtras(mBundle);
								intent.putExtra("order_from",
										item.getOrderInfo());
								intent.putExtra("check_type",
										item.getCheckTypeName());
								intent.putExtra("from_submitted", true);
								intent.putExtra("order_numbre_info",
										item.getOrderNember());
								intent.putExtra("car_plate",
										item.getCarPlate());
								intent.putExtra("car_vin",
										datas.getCarVin());
								intent.putExtra("is_submitted", true);
								intent.putExtra("detection_result", datas);
								intent.putExtra(
										ConfigHelper.CONFIG_TYPE,
										item.getCheckType());

								// Check type "4" also carries the basecheck and conditioncheck
								// sections of the result.
								if (item.getCheckType().equals("4")) {
									intent.putExtra("basecheck",
											datas.getBasecheck());
									intent.putExtra("conditiocheck",
											datas.getConditioncheck());
								}
								startActivity(intent);

							} else {
								String msg = errmsg;
								if (TextUtils.isEmpty(errmsg)) {
									msg = context
											.getString(R.string.get_detection_info_falied);
								}
								Utils.showToast(context, msg);
							}
						}
					});
			mGetPublishedInfoTask.executeOnExecutor(
					Executors.newCachedThreadPool(), new Void[0]);
		}
	}
}
