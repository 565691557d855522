/*
 * Shows one order's operation log as a paged pull-to-refresh list. A pull, or the first automatic
 * refresh, fetches the newest page and replaces the adapter's rows. Reaching the last item fetches
 * the next page from the adapter's smallest id and appends it. A page of fewer than 10 rows ends
 * paging by detaching the last-item listener and hiding the footer, while a full page reattaches
 * both. If the adapter is still empty after a request, an empty or failure view stands in for the
 * list, and tapping it refreshes when the network is up. Nothing is shown or loaded without a
 * login in GlobalInfo.
 */
package cn.melrivio.fyc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.OperationAdapter;
import cn.melrivio.fyc.global.GlobalInfo;
import cn.melrivio.fyc.model.OperationLogModel;
import cn.melrivio.fyc.task.GetOperationLogTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class OperationLogActivity extends BaseActivity {
    
    private TitleOederLayout mTitleLayout = null;

    private LinearLayout mSubmittedListLayout = null;
    private PullToRefreshListView mPullRefreshListView = null;
    private ViewGroup mListEmptyView = null;
    private ViewGroup mListLoadingFailView = null;
    
    /**
     * Created lazily on the first full page and added to the inner ListView once; after that it is
     * only toggled between VISIBLE and INVISIBLE.
     */
    private View mFooterView = null;
    private OperationAdapter mOperationAdapter = null;
    
    /**
     * Starting rows handed to the adapter; later pages reach it through setData and addData.
     */
    private ArrayList<OperationLogModel> mDetectionList = new ArrayList<OperationLogModel>();
    
    /**
     * Both come from the intent extras "car_plate" and "order_numbre_info"; the order number
     * selects the log, and both appear in the title.
     */
    private String mCarPlate = "";
    private String mOrderNumber = "";
    
    private ListView mSubmittedListLv = null;
    
    private boolean mLoadingMore = false; // 下一页请求进行中
    
    private PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        
        @Override
        public void onLastItemVisible() {
            // Repeat callbacks that arrive while a request is out are dropped; onResult clears the
            // flag whatever the outcome.
            if (mLoadingMore)
                return;
            mLoadingMore = true;
            
            // The adapter's smallest loaded id is the cursor for the next page, where a refresh
            // passes 1 instead.
            int minId = mOperationAdapter.getMinId();
            new GetOperationLogTask(context, minId, 
            		mOrderNumber,
                    new GetOperationLogTask.IAppLibraryResultListener() {                
                @Override
                public void onResult(boolean flag, ArrayList<OperationLogModel> list, String error) {
                    mLoadingMore = false;
                    
                    mListEmptyView.setVisibility(View.GONE);
                    mListLoadingFailView.setVisibility(View.GONE);
                    if (flag) {
                        if (list != null) {
                            // A page of 10 rows counts as full: 7 rows detaches this listener so
                            // paging stops, and only a later refresh returning 10 or more
                            // reattaches it.
                            if (list.size() < 10) {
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
                            // Appended to the rows already shown, unlike a refresh, which replaces
                            // them.
                            mOperationAdapter.addData(list);
                        } 
                        
                        // A null list on success adds nothing, and the empty view appears only if
                        // no rows are loaded at all.
                        if (mOperationAdapter.isEmpty()) {
                            mListEmptyView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setEmptyView(mListEmptyView);
                        }
                    } else {
                        // Rows already loaded stay visible on failure; only an empty adapter gets
                        // the failure view, while the toast reports the error either way.
                        if (mOperationAdapter.isEmpty()) {
                            mListLoadingFailView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setEmptyView(mListLoadingFailView);
                        }
                        if (mFooterView != null) {
                            mFooterView.setVisibility(View.INVISIBLE);
                        }
                        if (TextUtils.isEmpty(error)) {
                            // When the task gives no error text, a generic message is built from
                            // two string resources.
                            error = String.format(context.getString(R.string.get_published_list_fail), context.getString(R.string.submit_check));
                        }
                        Utils.showToast(context, error);
                    }                
                }
            }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operationlog);
        
        mCarPlate = getIntent().getStringExtra("car_plate");
        mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);
        // The order number and plate are joined with " - " and inserted into the order_title_info
        // format, so order "A1" and plate "B2" insert "A1 - B2".
        mTitleLayout.setOrder(String.format(getString(R.string.order_title_info), mOrderNumber+" - "+mCarPlate));
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mSubmittedListLayout = (LinearLayout) findViewById(R.id.submitted_list_layout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.submitted_lv);
        // A pull runs getLatestList with the refresh view, whose header then gets the last-updated
        // time.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getLatestList(refreshView);
            }
        });
        
        // Paging is armed from the start, and each result may detach or reattach this listener.
        mPullRefreshListView.setOnLastItemVisibleListener(mLastItemVisibleListener);
        // Inflated without a parent, and set as the pull-to-refresh view's empty view only when a
        // request leaves the adapter empty.
        mListEmptyView = (ViewGroup) View.inflate(this, R.layout.list_loading_empty_view, null);
        mListLoadingFailView = (ViewGroup) View.inflate(this, R.layout.list_loading_fail_view, null);
        mListEmptyView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A tap clears the empty view and starts a refresh only when there is a network
                // connection; otherwise it just shows a toast.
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
        
        // The footer, divider and adapter go on the inner ListView from getRefreshableView, not on
        // the pull-to-refresh wrapper.
        mSubmittedListLv = mPullRefreshListView.getRefreshableView();
        mSubmittedListLv.setDivider(null);
        
        mOperationAdapter = new OperationAdapter(this, mDetectionList);
        mSubmittedListLv.setAdapter(mOperationAdapter);
        
        switchViewDisplay(true);
        
    }
    
     /**
      * Without a login the whole list layout is hidden and no request is made; with one, flag
      * decides whether a first refresh starts.
      */
     private void switchViewDisplay(boolean flag) {
         
        if (GlobalInfo.hasLogin( context)) {
             mSubmittedListLayout.setVisibility(View.VISIBLE);         
             if (flag) {
                startFirshRefresh();    
            }
            
        } else {
            mSubmittedListLayout.setVisibility(View.GONE);
           
        } 
    }
    
    private void startFirshRefresh() {
        
        // Enters the library's refreshing state without scrolling the header into view, which
        // calls the OnRefreshListener and so getLatestList.
        mPullRefreshListView.setRefreshing(false);
    }

     private void getLatestList(final PullToRefreshBase<ListView> refreshView) {
    	 
         // Passes 1 where the next-page request passes the adapter's smallest id.
         new GetOperationLogTask(context, 1, 
        		 mOrderNumber,
                 new GetOperationLogTask.IAppLibraryResultListener() {                
                 @Override
                 public void onResult(boolean flag, ArrayList<OperationLogModel> list, String error) {
                     // The refresh spinner is stopped first, on success and failure alike.
                     mPullRefreshListView.onRefreshComplete();
                     
                     mListEmptyView.setVisibility(View.GONE);
                     mListLoadingFailView.setVisibility(View.GONE);
                     if (flag) {
                         // The last-updated label is set only on success, to the current date and
                         // time in abbreviated form.
                         if (refreshView != null) {
                             String updateTime = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
                                     DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                             refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime);
                         }
                         
                         if (list != null) {
                             if (list.size() < 10) {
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
                              // Replaces the adapter's rows, so a refresh drops any pages that
                              // were loaded by scrolling.
                              mOperationAdapter.setData(list);
                         } 
                         
                         if (mOperationAdapter.isEmpty()) {
                                mListEmptyView.setVisibility(View.VISIBLE);
                                mPullRefreshListView.setEmptyView(mListEmptyView);
                         }
                     } else {
                         // Failure is handled as in the next-page listener: existing rows stay,
                         // the failure view appears only when the adapter is empty, the footer is
                         // hidden and a toast shows the error.
                         if (mOperationAdapter.isEmpty()) {
                             mListLoadingFailView.setVisibility(View.VISIBLE);
                             mPullRefreshListView.setEmptyView(mListLoadingFailView);
                         }
                         if (mFooterView != null) {
                             mFooterView.setVisibility(View.INVISIBLE);
                         }
                         if (TextUtils.isEmpty(error)) {
                            error = String.format(context.getString(R.string.get_published_list_fail), context.getString(R.string.submit_check));
                         }
                         Utils.showToast(context, error);
                     }                
                 }
             }).executeOnExecutor(Executors.newCachedThreadPool());
    }

     
}
