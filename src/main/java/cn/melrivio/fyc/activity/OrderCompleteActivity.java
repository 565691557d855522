/*
 * Shows the signed-in user's completed orders and drafts in a paged pull-to-refresh list, and
 * routes each row action to the check screen, an upload, or a delete. Pull-to-refresh loads the
 * first page with cursor 0, and reaching the last row loads the next page using the adapter's
 * smallest id as the cursor. A page of fewer than 10 rows stops further paging. Upload runs
 * CheckOrderTask and then PublishTask or PromisePublishTask, picked by the CONFIG_TYPE value in
 * ConfigHelper. The header add button and rows without a plate open the plate dialog, whose
 * checked plate reaches getCarPlate along with the shared mOrderNumber and mOrderInfo fields.
 */
package cn.melrivio.fyc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.OrderCompleteAdapter;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.OrderManager;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.task.CheckOrderTask;
import cn.melrivio.fyc.task.CloseOrderTask;
import cn.melrivio.fyc.task.DeletePhotoCacheTask;
import cn.melrivio.fyc.task.GetOrderCompleteListTask;
import cn.melrivio.fyc.task.GetPromisePublishedInfoTask;
import cn.melrivio.fyc.task.GetPublishedInfoTask;
import cn.melrivio.fyc.task.GetUserDetectionTask;
import cn.melrivio.fyc.task.OrderBusyTask;
import cn.melrivio.fyc.task.PromisePublishTask;
import cn.melrivio.fyc.task.PublishTask;
import cn.melrivio.fyc.task.SendSingleOrderTask;
import cn.melrivio.fyc.task.SetOrderStatusTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.HeaderBarLayout;
import cn.melrivio.fyc.widget.PlateDialog;
import cn.melrivio.fyc.widget.Statusbar;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 订单/草稿 完成的列表
 */
public class OrderCompleteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String ORDER_COMPLETE_TAG = "order_complete_tag";

	/**
	 * Request code handled in onActivityResult; a RESULT_OK reply with it triggers a fresh
	 * first-page load.
	 */
	private static final int REQUEST_CODE_NOT_INFO = 1;

	/**
	 * Second request code; it is handled the same way as REQUEST_CODE_NOT_INFO, by refreshing on
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_REFUSED = 2;

	/**
	 * Container of the list; switchViewDisplay hides it while no user is logged in.
	 */
	private LinearLayout mSubmittedListLayout = null;

	private PullToRefreshListView mPullRefreshListView = null;

	/**
	 * Inflated in initView and set as the list's empty view when the adapter has no rows; tapping
	 * it retries the load.
	 */
	private ViewGroup mListEmptyView = null;

	/**
	 * Shown only when a next-page load fails while the list is empty; tapping it retries like the
	 * empty view.
	 */
	private ViewGroup mListLoadingFailView = null;

	private ListView mSubmittedListLv = null;

	/**
	 * Owns the visible rows and pagination cursor; nulled in onDestroy, so async callbacks test it
	 * before use.
	 */
	private OrderCompleteAdapter mSubmittedAdapter = null;

	/**
	 * Backing list handed to the adapter at construction and dropped in onDestroy.
	 */
	private ArrayList<OrderModel> mDetectionList = new ArrayList<OrderModel>();

	/**
	 * Paging footer, inflated lazily the first time a page holds 10 or more rows; set back to null
	 * whenever it is removed from the list.
	 */
	private View mFooterView = null;

	private Context mContext = this;

	// 提交检测结果任务
	private PublishTask mPublishTask = null;

	/**
	 * Used instead of mPublishTask when CONFIG_TYPE is "promise" or "preview"; kept so
	 * stopReceiver can cancel it.
	 */
	private PromisePublishTask mPromisePublishTask = null;

	// 检查是否可以申请订单任务
	private CheckOrderTask mCheckOrderTask = null;

	// 已提交检测信息的Id
	private long mSubmittedId = 0;

	// 已提交列表的车牌号
	private String mCarPlate = "";

	// 点击列表的结果是否已经提交云端
	@SuppressWarnings("unused")
	private boolean mIsSubmitted = false;

	/**
	 * Set before a next-page request and cleared first thing in its callback, so repeated
	 * last-item events cannot start overlapping loads.
	 */
	private boolean mLoadingMore = false; // 下一页请求进行中

	/**
	 * Loaded in showUploadDialog from the key CONFIG_CAR_FROM_CITY_ID + check type + plate; copied
	 * into the result only together with mDeptId.
	 */
	private String mCityId = "";

	/**
	 * Department id read the same way as mCityId; both must be non-empty before
	 * setCarFromInfoToRet copies either.
	 */
	private String mDeptId = "";

	/**
	 * Adviser id read in showUploadDialog; copied to the result on its own whenever non-empty.
	 */
	private String mAdviserId = "";

	/**
	 * Department name read in showUploadDialog; copied to the result on its own whenever
	 * non-empty.
	 */
	private String mDeptName = "";


	// 配置存储
	private ConfigHelper ch = null;

	// 获取草稿箱已提交任务
	private GetPublishedInfoTask mGetPublishedInfoTask = null;

	/**
	 * Fetch task used by getPublishInfo when CONFIG_TYPE is "preview" or "promise"; a running one
	 * is cancelled before a new one starts.
	 */
	private GetPromisePublishedInfoTask mGetPromisePublishedInfoTask = null;

	// 获取订单检测详情
	private GetUserDetectionTask mGetUserDetectionTask = null;
	private SendSingleOrderTask mSendSingleOrderTask = null;

	/**
	 * Server close request for rows that carry an order number; a new one starts only when none
	 * exists or the last one finished or was cancelled.
	 */
	private CloseOrderTask mCloseOrderTask = null;

	private Gson gson;

	// 下单填写车牌的弹框
	private PlateDialog.Builder builder;

	/**
	 * Completion array for the current type, built in getCarPlate and passed to CheckOrderActivity
	 * under the bundle key "complete".
	 */
	private SparseArray<CompleteDatas> comArray;

	private String carPlate;

	// 检测方式
	private String checkType;

	int select = -1;

	// 检测类型
	private String type = "4";

	/**
	 * Order number that getCarPlate attaches to a new check; cleared by the header add button,
	 * filled from a row that lacks a detection type or plate, and replaced by the number
	 * CheckOrderTask returns.
	 */
	private String mOrderNumber = "";

	/**
	 * Order info passed as "order_from" by getCarPlate; reset and set together with mOrderNumber.
	 */
	private HashMap<String, BaseInfo> mOrderInfo = null;

	/**
	 * Sent as the "check_type" extra when getCarPlate opens the check screen.
	 */
	private String mMeunName = "测试";

	/**
	 * Sets up the layout, registers the stop-upload receiver, loads ConfigHelper, then builds the
	 * views; initView comes last because it can start the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete);
		Utils.getStatusBarHeight(OrderCompleteActivity.this, (Statusbar) findViewById(R.id.status_bar_layout));

		gson = new Gson();
		// 收到停止上传的广播时取消正在进行的提交任务
		IntentFilter filter = new IntentFilter();
		filter.addAction("StopUpPic");
		// Registered through Utils; onDestroy unregisters it with unregisterReceiver inside a try
		// block.
		Utils.registerAppReceiver(this, stopReceiver, filter);

		ch = ConfigHelper.getInstance(context);

		// Builds the list and adapter callbacks, then starts the first refresh when a user is
		// logged in.
		initView();

	}

	/**
	 * Only the header add button is handled; it clears the order number and info first, so the
	 * plate dialog starts a new order not tied to a previously tapped row.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_new_add_tv) {
			mOrderNumber = "";
			mOrderInfo = null;
			showPlateDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Binds the header, pull-to-refresh list, empty and failure views, and the adapter whose
	 * callbacks carry the row actions.
	 */
	private void initView() {

		mSubmittedListLayout = (LinearLayout) findViewById(R.id.submitted_list_layout);
		HeaderBarLayout header = (HeaderBarLayout) findViewById(R.id.header_bar);
		header.getHeaderNewAdd().setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.submitted_lv);
		// A pull or programmatic refresh always reloads from the first page through getLatestList.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getLatestList(refreshView);
			}
		});
		// Installed from the start; later page results remove it when a page is short and put it
		// back when a page is full.
		mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mListEmptyView = (ViewGroup) View.inflate(this, R.layout.list_loading_empty_view, null);
		mListLoadingFailView = (ViewGroup) View.inflate(this, R.layout.list_loading_fail_view, null);
		// 空视图
		mListEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when a network is available: the view is hidden and unset as empty
				// view so the refresh indicator is visible, then the first page is reloaded.
				if (Utils.CheckNetworkConnection(context)) {
					mListEmptyView.setVisibility(View.GONE);
					mPullRefreshListView.setEmptyView(null);
					startFirshRefresh();
				} else {
					Utils.showToast(context, R.string.networkerror);
				}
			}
		});
		// Loading失败视图
		mListLoadingFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same retry rule as the empty view: without network only a toast is shown and the
				// view stays.
				if (Utils.CheckNetworkConnection(context)) {
					mListLoadingFailView.setVisibility(View.GONE);
					mPullRefreshListView.setEmptyView(null);
					startFirshRefresh();
				} else {
					Utils.showToast(context, R.string.networkerror);
				}
			}
		});

		// Inner ListView of the pull-to-refresh wrapper; footers, the adapter and the item click
		// listener attach to it.
		mSubmittedListLv = mPullRefreshListView.getRefreshableView();
		mSubmittedAdapter = new OrderCompleteAdapter(this, mDetectionList, new OrderCompleteAdapter.IItemOnClickListener() {
			// 修改或者继续
			@Override
			public void onEditClick(final OrderModel dModel, final String checkTypeName) {
				// Rows with status 6 or 8 are opened from server data through getPublishInfo and
				// return before the busy and status tasks below run.
				int status = dModel.getCheckStatus();
				if (status == 6 || status == 8) {
					// CONFIG_TYPE is saved first because getPublishInfo reads it to pick between
					// the promise and the normal fetch task.
					ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE, dModel.getDetectionType());
					getPublishInfo(dModel, checkTypeName);
					return;
				}
				// Fire-and-forget task; like every task here it runs on a newly created cached
				// thread pool.
				new OrderBusyTask(mContext).executeOnExecutor(Executors.newCachedThreadPool());

				// The order status update is sent only for rows that carry an order number.
				if (!TextUtils.isEmpty(dModel.getOrderNember())) {
					new SetOrderStatusTask(mContext, dModel.getOrderNember())
							.executeOnExecutor(Executors.newCachedThreadPool());

				}

				// Local row: its draft is loaded by plate and order number and reopened in
				// CheckOrderActivity with from_draft true.
				if (dModel.isLocal()) {
					ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE, dModel.getDetectionType());

					DetectionResult ret = DraftManager.getInstance()
							.getDraftByCarPlate(dModel.getCarPlate(), dModel.getOrderNember(), mContext);

					Intent intent = new Intent(OrderCompleteActivity.this, CheckOrderActivity.class);
					intent.putExtra("car_plate", ret.getCarPlate());
					intent.putExtra("car_vin", ret.getCarVin());
					intent.putExtra("info_number", ret.getInfoNumber());
					intent.putExtra("is_submitted", false);
					intent.putExtra("detection_result", ret);
					intent.putExtra("from_draft", true);
					intent.putExtra("check_type", checkTypeName);
					intent.putExtra(ConfigHelper.CONFIG_TYPE, dModel.getCheckType());

					// For check type "4", basecheck and conditiocheck come from the temporary keys
					// "tem_basecheck"/"tem_conditiocheck" plus the order number, or plus the plate
					// when there is no order number, but only when both keys are non-empty;
					// otherwise the draft's own values are used. Example: order number "A1" reads
					// "tem_basecheckA1" and "tem_conditiocheckA1".
					if (dModel.getCheckType().equals("4")) {
						if (!TextUtils.isEmpty(ret.getOrderNumber())) {
							if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
									.loadKey("tem_basecheck" + ret.getOrderNumber())))
									&& !(TextUtils
											.isEmpty(ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck"
													+ ret.getOrderNumber())))) {
								intent.putExtra("basecheck", ConfigHelper.getInstance(mContext)
										.loadKey("tem_basecheck" + ret.getOrderNumber()));
								intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
										.loadKey("tem_conditiocheck" + ret.getOrderNumber()));
							} else {
								intent.putExtra("basecheck", ret.getBasecheck());
								intent.putExtra("conditiocheck", ret.getConditioncheck());
							}
						}

						else {

							if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
									.loadKey("tem_basecheck" + ret.getCarPlate())))
									&& !(TextUtils
											.isEmpty(ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck"
													+ ret.getCarPlate())))) {
								intent.putExtra("basecheck",
										ConfigHelper.getInstance(mContext).loadKey("tem_basecheck" + ret.getCarPlate()));
								intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
										.loadKey("tem_conditiocheck" + ret.getCarPlate()));
							} else {
								intent.putExtra("basecheck", ret.getBasecheck());
								intent.putExtra("conditiocheck", ret.getConditioncheck());
							}
						}

					}

					startActivity(intent);
				} else {
					// Remote rows without an order number fall through this branch and open
					// nothing.
					if (!TextUtils.isEmpty(dModel.getOrderNember())) {

						// The first-open time is written under the order number + "time" only
						// once; later taps keep the original value.
						if (TextUtils.isEmpty(ch.loadKey(dModel.getOrderNember() + "time"))) {

							ch.saveKey(dModel.getOrderNember() + "time", System.currentTimeMillis() + "");

						}

						// A saved draft for this order number is resumed, with CONFIG_TYPE taken
						// from the draft's type rather than the row.
						if (DraftManager.getInstance().checkDraftOrderExist(dModel.getOrderNember())) {
							DetectionResult ret = DraftManager.getInstance()
									.getDraftByOrderNumber(dModel.getOrderNember());
							ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE, ret.getType());
							Intent intent = new Intent(OrderCompleteActivity.this, CheckOrderActivity.class);
							intent.putExtra("car_plate", ret.getCarPlate());
							intent.putExtra("car_vin", ret.getCarVin());
							intent.putExtra("order_numbre_info", ret.getOrderNumber());
							intent.putExtra("is_submitted", false);
							intent.putExtra("detection_result", ret);
							intent.putExtra("info_number", ret.getInfoNumber());
							intent.putExtra("from_draft", true);
							intent.putExtra("check_type", checkTypeName);
							intent.putExtra(ConfigHelper.CONFIG_TYPE, dModel.getCheckType());
							intent.putExtra("order_from", dModel.getOrderInfo());
							intent.putExtra("order_system_cap", dModel.getOrderSystemCap());
							// Same temporary-key choice for check type "4" as in the local branch,
							// here keyed from the draft's order number or plate.
							if (dModel.getCheckType().equals("4")) {
								if (!TextUtils.isEmpty(ret.getOrderNumber())) {
									if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
											.loadKey("tem_basecheck" + ret.getOrderNumber())))
											&& !(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
													.loadKey("tem_conditiocheck" + ret.getOrderNumber())))) {
										intent.putExtra("basecheck", ConfigHelper.getInstance(mContext)
												.loadKey("tem_basecheck" + ret.getOrderNumber()));
										intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
												.loadKey("tem_conditiocheck" + ret.getOrderNumber()));
									} else {
										intent.putExtra("basecheck", ret.getBasecheck());
										intent.putExtra("conditiocheck", ret.getConditioncheck());
									}
								}

								else {
									if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
											.loadKey("tem_basecheck" + ret.getCarPlate())))
											&& !(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
													.loadKey("tem_conditiocheck" + ret.getCarPlate())))) {
										intent.putExtra("basecheck", ConfigHelper.getInstance(mContext)
												.loadKey("tem_basecheck" + ret.getCarPlate()));
										intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
												.loadKey("tem_conditiocheck" + ret.getCarPlate()));
									} else {
										intent.putExtra("basecheck", ret.getBasecheck());
										intent.putExtra("conditiocheck", ret.getConditioncheck());
									}
								}

							}
							startActivity(intent);

						} else {

							// With no detection type or no plate, the plate dialog opens with this
							// row's order number and info preset, so getCarPlate attaches the new
							// check to the existing order.
							if (TextUtils.isEmpty(dModel.getDetectionType())) {

								mOrderInfo = dModel.getOrderInfo();
								mOrderNumber = dModel.getOrderNember();

								showPlateDialog();
							} else if (TextUtils.isEmpty(dModel.getCarPlate())) {

								mOrderInfo = dModel.getOrderInfo();
								mOrderNumber = dModel.getOrderNember();
								showPlateDialog();
							} else {
								// Otherwise a new check starts; Utils.getComplete gets the check
								// type parsed with Integer.valueOf, which throws
								// NumberFormatException on a non-numeric value.
								ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE,
										dModel.getDetectionType());
								Intent intent = new Intent(OrderCompleteActivity.this, CheckOrderActivity.class);

								SparseArray<CompleteDatas> complete = Utils
										.getComplete(Integer.valueOf(dModel.getCheckType()), mContext);
								Bundle bundle = new Bundle();
								bundle.putSparseParcelableArray("complete", complete);
								intent.putExtras(bundle);

								intent.putExtra("car_plate", dModel.getCarPlate());
								intent.putExtra("is_submitted", false);
								intent.putExtra("from_draft", false);
								intent.putExtra("check_type", checkTypeName);
								intent.putExtra(ConfigHelper.CONFIG_TYPE, dModel.getCheckType());
								intent.putExtra("order_numbre_info", dModel.getOrderNember());
								intent.putExtra("order_from", dModel.getOrderInfo());

								// With no draft, the "4" fallback is the shared
								// "basecheck"/"conditiocheck" keys instead of draft values.
								if (dModel.getCheckType().equals("4")) {
									if (!TextUtils.isEmpty(dModel.getOrderNember())) {
										if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
												.loadKey("tem_basecheck" + dModel.getOrderNember())))
												&& !(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
														.loadKey("tem_conditiocheck" + dModel.getOrderNember())))) {
											intent.putExtra("basecheck", ConfigHelper.getInstance(mContext)
													.loadKey("tem_basecheck" + dModel.getOrderNember()));
											intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
													.loadKey("tem_conditiocheck" + dModel.getOrderNember()));
										} else {
											intent.putExtra("basecheck",
													ConfigHelper.getInstance(mContext).loadKey("basecheck"));
											intent.putExtra("conditiocheck",
													ConfigHelper.getInstance(mContext).loadKey("conditiocheck"));
										}
									} else {
										if (!(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
												.loadKey("tem_basecheck" + dModel.getCarPlate())))
												&& !(TextUtils.isEmpty(ConfigHelper.getInstance(mContext)
														.loadKey("tem_conditiocheck" + dModel.getCarPlate())))) {
											intent.putExtra("basecheck", ConfigHelper.getInstance(mContext)
													.loadKey("tem_basecheck" + dModel.getCarPlate()));
											intent.putExtra("conditiocheck", ConfigHelper.getInstance(mContext)
													.loadKey("tem_conditiocheck" + dModel.getCarPlate()));
										} else {
											intent.putExtra("basecheck",
													ConfigHelper.getInstance(mContext).loadKey("basecheck"));
											intent.putExtra("conditiocheck",
													ConfigHelper.getInstance(mContext).loadKey("conditiocheck"));
										}
									}
								}

								startActivity(intent);
							}

						}
					}
				}

			}

			// Upload button of a row; the tapped view is passed along so it can be disabled while
			// the order check runs.
			@Override
			public void onUpdataClick(OrderModel item, View v) {
				showUploadDialog(item, v);
			}

			@Override
			public void onDeleteClick(OrderModel item) {
				// A null row is ignored rather than opening the confirmation dialog.
				if (item != null) {
					showDeleteConfirmDialog(item);
				}
			}

			@Override
			public void onMakePhone(String phone) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + phone));
				startActivity(i);

			}
		});
		mSubmittedListLv.setAdapter(mSubmittedAdapter);
		mSubmittedListLv.setOnItemClickListener(this);
		// Passing true starts the first load when logged in; when logged out the list stays hidden
		// and nothing is fetched.
		switchViewDisplay(true);
	}

	/*
	 * 切换界面显示，未登录时隐藏列表
	 */
	private void switchViewDisplay(boolean isFirstRefresh) {
		// Login state alone decides visibility; the list contents are left as they are when
		// hiding.
		if (GlobalInfo.hasLogin(context)) {
			mSubmittedListLayout.setVisibility(View.VISIBLE);
			if (isFirstRefresh) {
				startFirshRefresh();
			}
		} else {
			mSubmittedListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开界面，开始第一次刷新
	 */
	private void startFirshRefresh() {
		// Null after onDestroy, so a late retry or result does nothing.
		if (mPullRefreshListView == null) {
			return;
		}
		// Only switches the list into refreshing state; the load itself runs from the
		// OnRefreshListener set in initView.
		mPullRefreshListView.setRefreshing(true);
	}

	/**
	 * Loads the first page (cursor 0) and replaces all rows, resetting paging from the page size.
	 */
	private void getLatestList(final PullToRefreshBase<ListView> refreshView) {
		new GetOrderCompleteListTask(context, 0, new GetOrderCompleteListTask.ICompleteResultListener() {
			@Override
			public void onResult(boolean isSuccess, ArrayList<OrderModel> data, String msg) {
				// The callback can arrive after onDestroy has nulled these fields; it then stops
				// without touching views.
				if (mPullRefreshListView == null || mSubmittedAdapter == null) {
					return;
				}
				// Both placeholder views are hidden before the result decides which one, if any,
				// to show again.
				mPullRefreshListView.onRefreshComplete();
				mListEmptyView.setVisibility(View.GONE);
				mListLoadingFailView.setVisibility(View.GONE);
				if (isSuccess) {
					if (refreshView != null) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}

					if (data != null) {
						// A page under 10 rows is treated as the last one: paging is switched off
						// and the footer hidden. Example: 7 rows remove the listener; 10 rows add
						// the footer, or show it again if it already exists.
						if (data.size() < 10) {
							mPullRefreshListView.setOnLastItemVisibleListener(null);
							if (mFooterView != null) {
								mFooterView.setVisibility(View.INVISIBLE);
							}
						} else {
							mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
							if (mFooterView == null) {
								mFooterView = View.inflate(context, R.layout.list_view_footer, null);
								mSubmittedListLv.addFooterView(mFooterView);
							} else {
								mFooterView.setVisibility(View.VISIBLE);
							}
						}
						// setData replaces the list rather than appending, because this is always
						// the first page.
						mSubmittedAdapter.setData(data);
					}

					// An empty list after a successful load shows the empty view, not the failure
					// view.
					if (mSubmittedAdapter.isEmpty()) {
						mListEmptyView.setVisibility(View.VISIBLE);
						mPullRefreshListView.setEmptyView(mListEmptyView);
					}
				} else {
					// A failed result still applies any rows it returned, with the same paging
					// rule, then shows the message.
					if (data != null) {
						if (data.size() < 10) {
							mPullRefreshListView.setOnLastItemVisibleListener(null);
							if (mFooterView != null) {
								mFooterView.setVisibility(View.INVISIBLE);
							}
						} else {
							mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
							if (mFooterView == null) {
								mFooterView = View.inflate(context, R.layout.list_view_footer, null);
								mSubmittedListLv.addFooterView(mFooterView);
							} else {
								mFooterView.setVisibility(View.VISIBLE);
							}
						}
						mSubmittedAdapter.setData(data);
					}

					if (mSubmittedAdapter.isEmpty()) {
						mListEmptyView.setVisibility(View.VISIBLE);
						mPullRefreshListView.setEmptyView(mListEmptyView);
					}
					// An empty message is replaced by the formatted default text before the toast.
					if (TextUtils.isEmpty(msg)) {
						msg = String.format(context.getString(R.string.get_published_list_fail),
								context.getString(R.string.submit_check));
					}
					Utils.showToast(context, msg);
				}

				// "order.count" is broadcast after every first-page result, success or failure.
				Intent intents = new Intent();
				intents.setAction("order.count");
				sendBroadcast(intents);

			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	/*
	 * 提交检测结果
	 */
	private void showPublishConfirmDialog(DetectionResult result, final String checktype, final String order_number,
			final boolean draft) {
		// Copies the car-from fields loaded by showUploadDialog into the result, then, with
		// network present, starts the publish task chosen by CONFIG_TYPE.
		setCarFromInfoToRet(result);
		if (!Utils.CheckNetworkConnection(mContext)) {
			Utils.showToast(mContext, getString(R.string.networkerror));
			return;
		}

		// "promise" or "preview" selects PromisePublishTask; any other value, for example
		// "financial" written by getCarPlate, selects PublishTask.
		if (!ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE).equals("promise")
				&& !ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE).equals("preview")) {
			// A new task starts only if none exists or the last one was cancelled or finished; a
			// request made while one is running is dropped.
			if ((mPublishTask == null) || (mPublishTask.isCancelled())
					|| (mPublishTask.getStatus() == AsyncTask.Status.FINISHED)) {
				mPublishTask = new PublishTask(context, order_number, mSubmittedId, mCarPlate, mInfoNumber, result, true,
						checktype, draft, new PublishTask.IPublishResultListener() {

							@Override
							public void onResult(boolean isSucess, String successMsg, DetectionResult ret,
									String errorMsg) {
								if (isSucess) {
									Utils.showToast(context, getString(R.string.publish_success));
									// On success the car-from keys and the order key saved by
									// showUploadDialog for this check type and plate are removed,
									// then the list reloads.
									clearCarFromInfo(checktype);
									ch.removeKey(checktype + ret.getCarPlate() + "order");
									startFirshRefresh();
								} else {
									if (TextUtils.isEmpty(errorMsg)) {
										errorMsg = context.getString(R.string.publish_failed);
									}
									Utils.showToast(context, errorMsg);
								}
							}

						});
				mPublishTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			// 承诺检测

			if ((mPromisePublishTask == null) || (mPromisePublishTask.isCancelled())
					|| (mPromisePublishTask.getStatus() == AsyncTask.Status.FINISHED)) {
				// Same start guard and result handling as the normal branch, using the promise
				// task.
				mPromisePublishTask = new PromisePublishTask(context, order_number, mSubmittedId, mCarPlate, mInfoNumber,
						result, true, checktype, draft, new PromisePublishTask.IPromisePublishResultListener() {

							@Override
							public void onResult(boolean isSucess, String successMsg, DetectionResult ret,
									String errorMsg) {
								if (isSucess) {
									Utils.showToast(context, getString(R.string.publish_success));
									clearCarFromInfo(checktype);
									ch.removeKey(checktype + ret.getCarPlate() + "order");

									startFirshRefresh();
								} else {
									if (TextUtils.isEmpty(errorMsg)) {
										errorMsg = context.getString(R.string.publish_failed);
									}
									Utils.showToast(context, errorMsg);
								}
							}

						});
				mPromisePublishTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}

	}

	/**
	 * City and department ids are copied only as a pair; adviser id and department name are copied
	 * independently. A null result is left alone.
	 */
	private void setCarFromInfoToRet(DetectionResult ret) {
		if (ret != null) {
			if (!TextUtils.isEmpty(mCityId) && !TextUtils.isEmpty(mDeptId)) {
				ret.setCarFromCityId(mCityId);
				ret.setCarFromDeptId(mDeptId);
			}
			if (!TextUtils.isEmpty(mAdviserId)) {
				ret.setCarFromAdviserId(mAdviserId);
			}
			if (!TextUtils.isEmpty(mDeptName)) {
				ret.setCarFromDeptName(mDeptName);
			}
		}
	}

	/*
	 * 清空该车牌的车辆信息
	 */
	private void clearCarFromInfo(String checktype) {
		// Removes the keys that showUploadDialog read, built as prefix + check type + mCarPlate,
		// so mCarPlate must still hold the uploaded row's plate; it also drops the city-name,
		// combined and vin keys.
		ConfigHelper configHelper = ConfigHelper.getInstance(context);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID + checktype + mCarPlate);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_ID + checktype + mCarPlate);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_ADVISER_ID + checktype + mCarPlate);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_NAME + checktype + mCarPlate);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_CITY_NAME + checktype + mCarPlate);
		configHelper.removeKey(ConfigHelper.CONFIG_CAR_FROM_ALL + checktype + mCarPlate);
		configHelper.removeKey("cn.melrivio.fyc.vin");
	}

	/**
	 * Unregisters the stop receiver and drops the tasks, adapter and list view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; catching it lets destroy
		// finish.
		try {
			unregisterReceiver(stopReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These fields are nulled after destroy; list task callbacks that arrive later check the
		// list view for null and return.
		mDetectionList = null;
		mPublishTask = null;
		mPromisePublishTask = null;
		mCheckOrderTask = null;
		mGetPublishedInfoTask = null;
		mGetPromisePublishedInfoTask = null;
		mSubmittedAdapter = null;
		mPullRefreshListView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// List positions include header views, so the header count is subtracted before indexing
		// the adapter.
		OrderModel item = mSubmittedAdapter.getItem(position - mSubmittedListLv.getHeaderViewsCount());


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_NOT_INFO:
			startFirshRefresh();
			break;
		case REQUEST_CODE_REFUSED:
			startFirshRefresh();
			break;
		}
	}

	// 滑动到底部时加载更多监听
	private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// A load already in flight makes further last-item events no-ops.
			if (mLoadingMore)
				return;
			mLoadingMore = true;

			// The smallest id currently held by the adapter is the cursor for the next page.
			final int min = mSubmittedAdapter.getMinId();
			new GetOrderCompleteListTask(context, min, new GetOrderCompleteListTask.ICompleteResultListener() {
				@Override
				public void onResult(boolean isSuccess, ArrayList<OrderModel> data, String msg) {
					// Cleared before the destroy check, so the flag never stays set after a late
					// callback.
					mLoadingMore = false;
					if (mPullRefreshListView == null || mSubmittedAdapter == null) {
						return;
					}
					mListEmptyView.setVisibility(View.GONE);
					mListLoadingFailView.setVisibility(View.GONE);
					if (isSuccess) {
						if (data != null) {

							// On a short page the footer is removed and nulled rather than only
							// hidden, so a later full page inflates and adds a new one.
							if (data.size() < 10) {
								mPullRefreshListView.setOnLastItemVisibleListener(null);
								if (mFooterView != null) {
									mFooterView.setVisibility(View.INVISIBLE);
									mSubmittedListLv.removeFooterView(mFooterView);
									mFooterView = null;
								}
							} else {
								mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
								if (mFooterView == null) {
									mFooterView = View.inflate(context, R.layout.list_view_footer, null);
									mSubmittedListLv.addFooterView(mFooterView);
								} else {
									mFooterView.setVisibility(View.VISIBLE);
								}
							}

							// addData appends this page after the rows already shown.
							mSubmittedAdapter.addData(data);
						}

						if (mSubmittedAdapter.isEmpty()) {
							mListEmptyView.setVisibility(View.VISIBLE);
							mPullRefreshListView.setEmptyView(mListEmptyView);
						}
					} else {
						// On failure the failure view appears only when nothing is listed; the
						// listener is kept, so scrolling to the end again retries.
						if (mSubmittedAdapter.isEmpty()) {
							mListLoadingFailView.setVisibility(View.VISIBLE);
							mPullRefreshListView.setEmptyView(mListLoadingFailView);
						}

						if (mFooterView != null) {
							mFooterView.setVisibility(View.INVISIBLE);
							mSubmittedListLv.removeFooterView(mFooterView);
							mFooterView = null;
						}
						if (TextUtils.isEmpty(msg)) {
							msg = String.format(context.getString(R.string.get_published_list_fail),
									context.getString(R.string.submit_check));
						}
						Utils.showToast(context, msg);
					}
				}
			}).executeOnExecutor(Executors.newCachedThreadPool());
		}
	};

	/**
	 * Cancels the running promise publish task if there is one, else the running normal publish
	 * task; at most one task is cancelled per broadcast.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((mPromisePublishTask != null) && (mPromisePublishTask.getStatus() == AsyncTask.Status.RUNNING)) {
				mPromisePublishTask.cancel(true);
			} else if ((mPublishTask != null) && (mPublishTask.getStatus() == AsyncTask.Status.RUNNING)) {
				mPublishTask.cancel(true);
			}

		}
	};

	/**
	 * Fetches the stored check result for a submitted row and opens it read as submitted in
	 * CheckOrderActivity. The type parameter shadows the field of the same name.
	 */
	private void getPublishInfo(final OrderModel item, final String type) {
		if (item == null) {
			return;
		}
		// CONFIG_TYPE must already be saved by the caller; "preview" or "promise" picks the
		// promise fetch task.
		if (ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE).equals("preview")
				|| ConfigHelper.getInstance(context).loadKey(ConfigHelper.CONFIG_TYPE).equals("promise")) {
			// A running fetch is cancelled before a new one replaces it, so only the newest tap's
			// result opens a screen.
			if (mGetPromisePublishedInfoTask != null
					&& mGetPromisePublishedInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetPromisePublishedInfoTask.onCancel();
			}
			mGetPromisePublishedInfoTask = new GetPromisePublishedInfoTask(context, item.getOrderCarId(),
					item.getCheckType(), new GetPromisePublishedInfoTask.IResultListener() {
						@Override
						public void onResult(boolean isSuccess, long detectionId, String message, boolean isPublished,
								DetectionResult ret) {
							if (isSuccess) {
								Intent intent = new Intent(OrderCompleteActivity.this, CheckOrderActivity.class);

								SparseArray<CompleteDatas> complete = Utils
										.getComplete(Integer.valueOf(item.getCheckType()), mContext);
								Bundle bundle = new Bundle();
								bundle.putSparseParcelableArray("complete", complete);
								intent.putExtras(bundle);
								intent.putExtra("order_from", item.getOrderInfo());
								// "check_type" is written twice; the later putExtra with the type
								// argument replaces this value.
								intent.putExtra("check_type", item.getCheckTypeName());
								intent.putExtra("from_submitted", true);
								intent.putExtra("order_numbre_info", item.getOrderNember());
								intent.putExtra("car_plate", item.getCarPlate());
								intent.putExtra("car_vin", ret.getCarVin());
								intent.putExtra("is_submitted", true);
								intent.putExtra("detection_result", ret);
								intent.putExtra("check_type", type);
								intent.putExtra(ConfigHelper.CONFIG_TYPE, item.getCheckType());
								startActivity(intent);
							} else {
								// An empty failure message is replaced by the default string
								// before the toast.
								if (TextUtils.isEmpty(message)) {
									message = context.getString(R.string.get_detection_info_falied);
								}
								Utils.showToast(context, message);
							}
						}
					});
			mGetPromisePublishedInfoTask.executeOnExecutor(Executors.newCachedThreadPool());

		} else {
			// Same cancel-then-replace rule for the normal fetch task.
			if (mGetPublishedInfoTask != null && mGetPublishedInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				mGetPublishedInfoTask.onCancel();
			}
			mGetPublishedInfoTask = new GetPublishedInfoTask(context, item.getOrderCarId(), item.getCheckType(),
					new GetPublishedInfoTask.IResultListener() {
						@Override
						public void onResult(boolean isSuccess, long detectionId, String message, boolean isPublished,
								DetectionResult ret) {
							if (isSuccess) {
								Intent intent = new Intent(OrderCompleteActivity.this, CheckOrderActivity.class);

								SparseArray<CompleteDatas> complete = Utils
										.getComplete(Integer.valueOf(item.getCheckType()), mContext);
								Bundle bundle = new Bundle();
								bundle.putSparseParcelableArray("complete", complete);
								intent.putExtras(bundle);
								intent.putExtra("order_from", item.getOrderInfo());
								intent.putExtra("check_type", item.getCheckTypeName());
								intent.putExtra("from_submitted", true);
								intent.putExtra("order_numbre_info", item.getOrderNember());
								intent.putExtra("car_plate", item.getCarPlate());
								intent.putExtra("car_vin", ret.getCarVin());
								intent.putExtra("is_submitted", true);
								intent.putExtra("detection_result", ret);
								intent.putExtra("check_type", type);
								intent.putExtra(ConfigHelper.CONFIG_TYPE, item.getCheckType());
								startActivity(intent);
							} else {
								if (TextUtils.isEmpty(message)) {
									message = context.getString(R.string.get_detection_info_falied);
								}
								Utils.showToast(context, message);
							}
						}
					});
			mGetPublishedInfoTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	/**
	 * Asks for confirmation, then deletes the row. Rows with an order number are first closed on
	 * the server and cleaned up locally only on success; rows without one are cleaned up locally
	 * at once.
	 */
	private void showDeleteConfirmDialog(final OrderModel item) {
		String title = context.getString(R.string.delete_draft);
		String message = context.getString(R.string.delete_draft_message);
		String buttonText1 = context.getString(R.string.ok);
		String buttonText2 = context.getString(R.string.cancel);
		Utils.showCustomMessageDialog(context, title, message, buttonText1, buttonText2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(item.getOrderNember())) {

							// A close already running means this confirmation does nothing.
							if ((mCloseOrderTask == null) || (mCloseOrderTask.isCancelled())
									|| (mCloseOrderTask.getStatus() == AsyncTask.Status.FINISHED)) {
								// 关闭订单
								mCloseOrderTask = new CloseOrderTask(mContext, item.getOrderNember(),
										new CloseOrderTask.ICloseOrderListener() {
											@Override
											public void onResult(boolean isSuccess, String successMsg, String errorMsg) {
												if (isSuccess) {
													ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE,
															item.getDetectionType());
													// The draft is read before deleteDraft so
													// DeletePhotoCacheTask still receives it after the
													// stored draft is gone.
													DetectionResult draft = DraftManager.getInstance().getDraftByCarPlate(
															item.getCarPlate(), item.getOrderNember(), mContext);
													DraftManager.getInstance().deleteDraft(item.getCarPlate(),
															item.getOrderNember(), OrderCompleteActivity.this);
													// 草稿没有了，删除它的照片
													new DeletePhotoCacheTask(draft, mContext).executeOnExecutor(Executors.newCachedThreadPool());
													OrderManager.getInstance().deleteDraft(item.getCarPlate(),
															item.getOrderNember(), item.getDetectionType());
													// Per-order keys are plate + check type + order
													// number, with and without the "photo" suffix.
													ConfigHelper.getInstance(mContext)
															.removeKey(item.getCarPlate() + item.getCheckType()
																	+ item.getOrderNember());
													ConfigHelper.getInstance(mContext)
															.removeKey(item.getCarPlate() + item.getCheckType()
																	+ item.getOrderNember() + "photo");
													Utils.deleteTemData(mContext, item.getOrderNember(), "");

													// Draft and order counters are told to refresh by
													// broadcast before the row is removed.
													Intent draftRunIntent = new Intent();
													draftRunIntent.setAction("action_draft_count");
													sendBroadcast(draftRunIntent);

													Intent intents = new Intent();
													intents.setAction("order.count");
													sendBroadcast(intents);

													// The close result may arrive after onDestroy, when
													// the adapter is already null.
													if (mSubmittedAdapter == null) {
														return;
													}
													mSubmittedAdapter.deleteItem(item);
													if (mSubmittedAdapter.isEmpty()) {
														mListEmptyView.setVisibility(View.VISIBLE);
														mPullRefreshListView.setEmptyView(mListEmptyView);
													}

												} else {
													Utils.showToast(mContext, errorMsg);
												}
											}
										});
								mCloseOrderTask.executeOnExecutor(Executors.newCachedThreadPool());
							}
						} else {
							// Local-only cleanup uses keys without an order number: plate + check
							// type, with and without "photo".
							ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE,
									item.getDetectionType());
							DetectionResult draft = DraftManager.getInstance().getDraftByCarPlate(
									item.getCarPlate(), item.getOrderNember(), mContext);
							DraftManager.getInstance().deleteDraft(item.getCarPlate(), item.getOrderNember(),
									OrderCompleteActivity.this);
							new DeletePhotoCacheTask(draft, mContext).executeOnExecutor(Executors.newCachedThreadPool());
							OrderManager.getInstance().deleteDraft(item.getCarPlate(), item.getOrderNember(),
									item.getDetectionType());
							ConfigHelper.getInstance(mContext).removeKey(item.getCarPlate() + item.getCheckType());
							ConfigHelper.getInstance(mContext).removeKey(item.getCarPlate() + item.getCheckType() + "photo");

							// Temporary data stored per plate is deleted only for check type "4".
							if (item.getCheckType().equals("4")) {
								Utils.deleteTemData(mContext, "", item.getCarPlate());
							}
							// Removes the order number that the upload flow may have saved for
							// this check type and plate.
							ch.removeKey(item.getCheckType() + item.getCarPlate() + "order");
							Intent draftRunIntent = new Intent();
							draftRunIntent.setAction("action_draft_count");
							sendBroadcast(draftRunIntent);

							Intent intents = new Intent();
							intents.setAction("order.count");
							sendBroadcast(intents);

							// The row is removed from the adapter directly, without reloading the
							// list.
							mSubmittedAdapter.deleteItem(item);
							if (mSubmittedAdapter.isEmpty()) {
								mListEmptyView.setVisibility(View.VISIBLE);
								mPullRefreshListView.setEmptyView(mListEmptyView);
							}
						}

					}
				}, null, true, true);
	}

	/**
	 * Builds the plate dialog; builder is kept in a field so getCarPlate can dismiss it only on
	 * the paths that open the check screen, leaving it open after a rejected plate.
	 */
	private void showPlateDialog() {
		String buttonText2 = context.getString(R.string.cancel);
		builder = new PlateDialog.Builder(context, true);

		String title = "填写车牌";
		if (title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(null);

		builder.setPositiveButton("开始检测", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entered plate is validated first; only a matching plate reaches getCarPlate.
				getCheckCarPlate(builder.getPlate());
			}
		});
		builder.setNegativeButton(buttonText2, null);
		builder.setCancelable(true);
		// Back closes the dialog, but a touch outside it does not.
		builder.setCanceledOnTouchOutside(false);
		builder.create().show();
	}

	/**
	 * Confirms an upload, then asks CheckOrderTask for an order number before publishing the
	 * draft.
	 */
	private void showUploadDialog(final OrderModel item, final View v) {
		String title = context.getString(R.string.order_upload);
		String message = context.getString(R.string.order_message);
		String buttonText1 = context.getString(R.string.ok);
		String buttonText2 = context.getString(R.string.cancel);
		Utils.showCustomMessageDialog(context, title, message, buttonText1, buttonText2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Plate and car-from fields are stored on the activity because the publish
						// step and clearCarFromInfo read them later.
						mCarPlate = item.getCarPlate();
						ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE, item.getDetectionType());
						mCityId = ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_CITY_ID + item.getCheckType() + mCarPlate);
						mDeptId = ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_ID + item.getCheckType() + mCarPlate);
						mAdviserId = ch
								.loadKey(ConfigHelper.CONFIG_CAR_FROM_ADVISER_ID + item.getCheckType() + mCarPlate);
						mDeptName = ch.loadKey(ConfigHelper.CONFIG_CAR_FROM_DEPT_NAME + item.getCheckType() + mCarPlate);
						// The button stays disabled until CheckOrderTask reports back; both result
						// branches enable it again.
						v.setEnabled(false);
						// Taken when the row has an order number or one was saved earlier under
						// check type + plate + "order". The saved number wins and is sent with
						// "no_pad"; otherwise the row's number is sent with an empty string.
						if (!TextUtils.isEmpty(item.getOrderNember())
								|| !TextUtils.isEmpty(ch.loadKey(item.getCheckType() + mCarPlate + "order"))) {
							String orderString = ch.loadKey(item.getCheckType() + mCarPlate + "order");
							String order;
							String padString;
							if (!TextUtils.isEmpty(orderString)) {
								order = orderString;
								padString = "no_pad";
							} else {
								order = item.getOrderNember();
								padString = "";
							}
							if ((mCheckOrderTask == null) || (mCheckOrderTask.isCancelled())
									|| (mCheckOrderTask.getStatus() == AsyncTask.Status.FINISHED)) {
								mCheckOrderTask = new CheckOrderTask(mContext, order, item, padString, 0, false,
										new CheckOrderTask.IAppLibraryResultListener() {
											@Override
											public void onResult(boolean isSucess, String orderNember, String errorMsg) {
												if (isSucess) {
													if (!TextUtils.isEmpty(orderNember)) {
														boolean draft = false;

														DetectionResult detectionResult = null;
														// Without a saved order key, the draft is found by
														// plate and the returned order number and published
														// with draft false; with one, it is found by plate
														// and an empty order number with draft true.
														if (TextUtils.isEmpty(
																ch.loadKey(item.getCheckType() + mCarPlate + "order"))) {
															detectionResult = DraftManager.getInstance()
																	.getDraftByCarPlate(mCarPlate, orderNember,
																			mContext);
															draft = false;
														} else {
															detectionResult = DraftManager.getInstance()
																	.getDraftByCarPlate(mCarPlate, "", mContext);
															draft = true;
														}
														// No local draft means nothing is published, while
														// the button is still enabled again.
														if (detectionResult != null) {
															showPublishConfirmDialog(detectionResult, item.getCheckType(),
																	orderNember, draft);
														}
													}
												} else {
													Utils.showToast(mContext, errorMsg);
												}
												v.setEnabled(true);
											}
										});
								mCheckOrderTask.executeOnExecutor(Executors.newCachedThreadPool());
							}

						} else {
							// No order number anywhere: CheckOrderTask requests one with an empty
							// order and "no_pad".
							if ((mCheckOrderTask == null) || (mCheckOrderTask.isCancelled())
									|| (mCheckOrderTask.getStatus() == AsyncTask.Status.FINISHED)) {
								mCheckOrderTask = new CheckOrderTask(mContext, "", item, "no_pad", 0, false,
										new CheckOrderTask.IAppLibraryResultListener() {

											@Override
											public void onResult(boolean isSucess, String orderNember, String errorMsg) {
												if (isSucess) {
													if (!TextUtils.isEmpty(orderNember)) {

														// The returned number is saved so the next upload of
														// this row takes the branch above. Example: check
														// type "4" and plate "AB12345" give the key
														// "4AB12345order".
														ch.saveKey(item.getCheckType() + mCarPlate + "order", orderNember);
														DetectionResult detectionResult = DraftManager.getInstance()
																.getDraftByCarPlate(mCarPlate, "", mContext);
														if (detectionResult != null) {
															showPublishConfirmDialog(detectionResult, item.getCheckType(),
																	orderNember, true);
														}
													}
												} else {
													Utils.showToast(mContext, errorMsg);
												}
												v.setEnabled(true);
											}
										});
								mCheckOrderTask.executeOnExecutor(Executors.newCachedThreadPool());

							}

						}
					}
				}, null, true, true);
	}

	/**
	 * Compares brand with each entry of the car_brand array; each non-matching entry checked
	 * before a match writes false under cityID + deptID + adviserID + "brand", and a match writes
	 * true and stops.
	 */
	private void getCarBrand(String brand, String cityID, String deptID, String adviserID) {
		String jsonArray[] = getResources().getStringArray(R.array.car_brand);
		for (String json : jsonArray) {
			if (brand.equals(json)) {

				ConfigHelper.getInstance(this).saveBooleanKey(cityID + deptID + adviserID + "brand", true);
				break;
			}
			ConfigHelper.getInstance(this).saveBooleanKey(cityID + deptID + adviserID + "brand", false);
		}

	}

	// 正则表达式对车牌规则进行判断
	private void getCheckCarPlate(String carPlate) {
		// An empty plate is rejected with a prompt before any pattern is tried.
		if (TextUtils.isEmpty(carPlate)) {
			Utils.showToast(this, getString(R.string.input_car_plate));
			return;
		}

		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9_未]{5,6}");
		Matcher matcher = pattern.matcher(carPlate);

		Pattern p2 = Pattern.compile("[A-Z]{2}[0-9]{5,6}");
		Matcher m2 = p2.matcher(carPlate);

		Pattern p3 = Pattern.compile("[A-Z]{2}[\u4e00-\u9fa5]{1}[0-9]{5,6}");
		Matcher m3 = p3.matcher(carPlate);

		Pattern p4 = Pattern.compile("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9_未]{4}[\u5b66]{1}");
		Matcher m4 = p4.matcher(carPlate);

		// Any one matching form is enough. Example: "AB12345" fails the first pattern but matches
		// p2, so getCarPlate runs.
		if (matcher.matches() || m2.matches() || m3.matches() || m4.matches()) {
			getCarPlate(carPlate);
		} else {
			Utils.showToast(this, getString(R.string.car_plate_pattern_error));
		}
	}

	/**
	 * Opens CheckOrderActivity for a checked plate with type and CONFIG_TYPE "financial". It
	 * resumes a saved draft, uses a preset order number, or first obtains a number from
	 * CheckOrderTask.
	 */
	private void getCarPlate(final String carPlate) {

		final Intent intent = new Intent();
		// A logged-in user who already submitted this plate today is stopped with a toast.
		if (GlobalInfo.hasLogin(mContext)) {
			if (TodaySubmittedManager.getInstance().todaySubmittedExist(GlobalInfo.getCurrentUser().getUserId(),
					carPlate, OrderCompleteActivity.this)) {
				Utils.showToast(OrderCompleteActivity.this, getString(R.string.car_plate_today_had_submitted));
				return;
			}
		}

		ConfigHelper.getInstance(mContext).saveKey(ConfigHelper.CONFIG_TYPE, "financial");
		comArray = Utils.getComplete(Integer.valueOf(type), mContext);
		// The draft is looked up by plate and the current mOrderNumber, which is empty after the
		// header add button.
		DetectionResult ret = DraftManager.getInstance().getDraftByCarPlate(carPlate, mOrderNumber, this);
		intent.setClass(this, CheckOrderActivity.class);
		intent.putExtra("car_plate", carPlate);
		intent.putExtra("is_submitted", false);
		intent.putExtra("check_type", mMeunName);
		intent.putExtra("order_numbre_info", mOrderNumber);
		intent.putExtra("order_from", mOrderInfo);

		Bundle bundle = new Bundle();
		bundle.putSparseParcelableArray("complete", comArray);
		intent.putExtras(bundle);
		intent.putExtra(ConfigHelper.CONFIG_TYPE, type);

		if (ret != null) {
			intent.putExtra("detection_result", ret);
			intent.putExtra("car_vin", ret.getCarVin());
			intent.putExtra("already_exist_result", true);
			// type is "4" by default, so an existing draft uses the same temporary-key choice for
			// basecheck and conditiocheck as the row edit path.
			if (type.equals("4")) {
				if (!TextUtils.isEmpty(ret.getOrderNumber())) {
					if (!(TextUtils
							.isEmpty(ConfigHelper.getInstance(mContext).loadKey("tem_basecheck" + ret.getOrderNumber())))
							&& !(TextUtils.isEmpty(
									ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck" + ret.getOrderNumber())))) {
						intent.putExtra("basecheck",
								ConfigHelper.getInstance(mContext).loadKey("tem_basecheck" + ret.getOrderNumber()));
						intent.putExtra("conditiocheck",
								ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck" + ret.getOrderNumber()));
					} else {
						intent.putExtra("basecheck", ret.getBasecheck());
						intent.putExtra("conditiocheck", ret.getConditioncheck());
					}
				} else {

					if (!(TextUtils
							.isEmpty(ConfigHelper.getInstance(mContext).loadKey("tem_basecheck" + ret.getCarPlate())))
							&& !(TextUtils
									.isEmpty(ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck" + ret.getCarPlate())))) {
						intent.putExtra("basecheck",
								ConfigHelper.getInstance(mContext).loadKey("tem_basecheck" + ret.getCarPlate()));
						intent.putExtra("conditiocheck",
								ConfigHelper.getInstance(mContext).loadKey("tem_conditiocheck" + ret.getCarPlate()));
					} else {
						intent.putExtra("basecheck", ret.getBasecheck());
						intent.putExtra("conditiocheck", ret.getConditioncheck());
					}
				}

			}
			// When OrderManager holds an order for this plate, its number and info replace the
			// values put above; without one, the lookup with an empty number is used instead.
			String order_number = OrderManager.getInstance().checkDraftExist(carPlate, mContext);

			if (!TextUtils.isEmpty(order_number)) {

				OrderModel order_result = OrderManager.getInstance().getDraftByCarPlate(carPlate, mContext, order_number);
				if (order_result != null) {
					intent.putExtra("order_numbre_info", order_result.getOrderNember());
					intent.putExtra("order_from", order_result.getOrderInfo());
				}
			} else {

				OrderModel order_result = OrderManager.getInstance().getDraftByCarPlate(carPlate, mContext, "");

				if (order_result != null) {
					intent.putExtra("order_numbre_info", order_result.getOrderNember());
					intent.putExtra("order_from", order_result.getOrderInfo());
				}

			}
			builder.Dismiss();
			startActivity(intent);

		} else if (mOrderNumber != null && !TextUtils.isEmpty(mOrderNumber)) {

			// With a preset order number, type "3" sends no basecheck extras, while the other
			// types add the shared keys for "4".
			if (type.equals("3") || type.equals("4")) {
				if (type.equals("3")) {
					intent.putExtra("order_numbre_info", mOrderNumber);
					// The click time is saved in whole seconds under the plate as key; example:
					// 5500 ms becomes 5.
					long orderClickSaveTime = System.currentTimeMillis() / 1000;
					ConfigHelper.getInstance(mContext).saveLongKey(carPlate, orderClickSaveTime);
					builder.Dismiss();
					startActivity(intent);
				} else {

					intent.putExtra("order_numbre_info", mOrderNumber);
					if (type.equals("4")) {
						intent.putExtra("basecheck", ch.loadKey("basecheck"));
						intent.putExtra("conditiocheck", ch.loadKey("conditiocheck"));
					}
					long orderClickSaveTime = System.currentTimeMillis() / 1000;
					ConfigHelper.getInstance(mContext).saveLongKey(carPlate, orderClickSaveTime);
					builder.Dismiss();
					startActivity(intent);

				}

			} else {
				intent.putExtra("order_numbre_info", mOrderNumber);
				if (type.equals("4")) {
					intent.putExtra("basecheck", ch.loadKey("basecheck"));
					intent.putExtra("conditiocheck", ch.loadKey("conditiocheck"));
				}
				long orderClickSaveTime = System.currentTimeMillis() / 1000;
				ConfigHelper.getInstance(mContext).saveLongKey(carPlate, orderClickSaveTime);
				builder.Dismiss();
				startActivity(intent);

			}
		} else {

			// No draft and no order number: the intent is prepared now but opened only after
			// CheckOrderTask returns a number.
			if (type.equals("4")) {
				intent.putExtra("basecheck", ch.loadKey("basecheck"));
				intent.putExtra("conditiocheck", ch.loadKey("conditiocheck"));
			}
			long orderClickSaveTime = System.currentTimeMillis() / 1000;
			ConfigHelper.getInstance(mContext).saveLongKey(carPlate, orderClickSaveTime);
			// A CheckOrderTask still running means this tap requests nothing and the dialog stays
			// open.
			if ((mCheckOrderTask == null) || (mCheckOrderTask.isCancelled())
					|| (mCheckOrderTask.getStatus() == AsyncTask.Status.FINISHED)) {
				// A temporary OrderModel carries only the type and plate, the values this request
				// is given.
				final OrderModel tempOrder = new OrderModel();
				tempOrder.setCheckType(type);
				tempOrder.setCarPlate(carPlate);
				mCheckOrderTask = new CheckOrderTask(mContext, "", tempOrder, "", 0, true,
						new CheckOrderTask.IAppLibraryResultListener() {
							@Override
							public void onResult(boolean isSucess, String orderNember, String errorMsg) {
								if (isSucess && !TextUtils.isEmpty(orderNember)) {
									// The returned number is kept in mOrderNumber so later calls
									// use it as the preset order.
									mOrderNumber = orderNember;
									intent.putExtra("order_numbre_info", mOrderNumber);
									if (type.equals("4")) {
										intent.putExtra("basecheck", ch.loadKey("basecheck"));
										intent.putExtra("conditiocheck", ch.loadKey("conditiocheck"));
									}
									long orderClickSaveTime = System.currentTimeMillis() / 1000;
									ConfigHelper.getInstance(mContext).saveLongKey(carPlate, orderClickSaveTime);
									builder.Dismiss();
									startActivity(intent);
								} else {
									// An error message equal to "110" is not shown; any other
									// failure message is shown as a toast.
									if (!errorMsg.equals("110")) {
										Utils.showToast(mContext, errorMsg);
									}
								}

							}

						});
				mCheckOrderTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

}
