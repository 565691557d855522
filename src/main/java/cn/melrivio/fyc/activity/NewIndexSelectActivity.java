/*
 * Lets the user pick one item from an indexed list and returns it to the caller as an activity
 * result. The intent's data type decides the source. Province and city lists come at once from
 * ExtendsDataBaseHelper, while any other type starts background tasks that fetch departments for a
 * city id or advisers for a department id. Choosing a province swaps the same list to that
 * province's cities instead of finishing, so a city pick can carry a "province-city" label. Every
 * list change replaces the shared mAdapter, which the single item click listener reads. A loading
 * or retry panel covers the list while a task runs or after it fails.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.CityAdapter;
import cn.melrivio.fyc.adapter.DepartmentAdapter;
import cn.melrivio.fyc.adapter.ProvinceAdapter;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.model.Department;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.task.GetAdvisersListTask;
import cn.melrivio.fyc.task.GetDeptListTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.IndexableListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class NewIndexSelectActivity extends BaseActivity {

    private IndexableListView mListView = null;

    /**
     * Replaced on every list change, whether a province drill-down or a task result; the click
     * listener resolves positions against whichever adapter is current, so the list view and this
     * field must stay in step.
     */
    private BaseAdapter mAdapter = null;

    /**
     * Intent keys: EXTRA_TITLE and EXTRA_DATA_TYPE are read in onCreate, EXTRA_PROVINCE_ID,
     * EXTRA_CITY_ID and EXTRA_DEP_ID choose what to load, and EXTRA_VALUE with EXTRA_STR_VALUE
     * carry the picked id and label back.
     */
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_CITY_ID = "city_id";
    public static final String EXTRA_DEP_ID = "dep_id";
    public static final String EXTRA_STR_VALUE = "str_value";
    public static final String EXTRA_DATA_TYPE = "data_type";
    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_PROVINCE_ID = "province_id";

    /**
     * Only the province and city types are compared in initView; any other value, including dept,
     * adviser or a missing extra, takes the network branch.
     */
    public static final String TYPE_PROVINCE = "province";
    public static final String TYPE_CITY = "city";
    public static final String TYPE_DEPT = "dept";
    public static final String TYPE_ADVISER = "adviser";

    private String dataType = "";
    /**
     * Shown in the header and used as the prefix of a city's result label; the province drill-down
     * overwrites it with the province name.
     */
    private String title = "";
    public static final int REQUEST_CITY = 0x10001;
    public static final int REQUEST_PROVINCE= 0x10002;
    public static final int REQUEST_DEPT = 0x10003;
    public static final int REQUEST_ADVISERS = 0x10004;
    private LinearLayout loadingLayout = null;
    private ProgressBar loadingPb = null;
    private LinearLayout retryLayout = null;


    /**
     * Kept so a running department load can be cancelled before a new one starts, and again when
     * the activity is destroyed.
     */
    private GetDeptListTask mGetCarFamilyTask = null;
    private GetAdvisersListTask mGetAdvisersListTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_index_select);

        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        dataType = intent.getStringExtra(EXTRA_DATA_TYPE);

        initView();
    }

    private void initView() {
        mListView = (IndexableListView) findViewById(R.id.index_select_list);

        TextView t = (TextView)findViewById(R.id.index_select_title);
        t.setText(title);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        retryLayout = (LinearLayout) findViewById(R.id.loading_failed_layout);
        // Retry reloads whichever of city id and department id is non-empty, whereas the first
        // load in initView only checks that the extra exists. onTouch runs for each motion event
        // of a gesture, and returning true consumes them.
        retryLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String cityID="";
                String deptID="";

                if (getIntent().hasExtra(EXTRA_CITY_ID)) {
                    cityID = getIntent().getStringExtra(EXTRA_CITY_ID);
                }
                if (!TextUtils.isEmpty(cityID)) {
                    loadCarFamilyData(cityID);
                }

                if (getIntent().hasExtra(EXTRA_DEP_ID)) {
                    deptID = getIntent().getStringExtra(EXTRA_DEP_ID);
                }
                if (!TextUtils.isEmpty(deptID)) {
                    loadCarFamilyAdvisersData(deptID);
                }

                return true;
            }
        });
        

        // Local lists are ready at once, so the loading panel is dismissed here; the network
        // branch leaves mAdapter null until a task's callback sets it.
        if (TYPE_PROVINCE.equals(dataType)) {
            ArrayList<Province> list = ExtendsDataBaseHelper.getProvince(context);
            mAdapter = new ProvinceAdapter(this, list);            
            showLoading(false);
        } else if (TYPE_CITY.equals(dataType)) {
            // Without a province extra, the city query uses "0".
            String provinceId = "0";
            if (getIntent().hasExtra(EXTRA_PROVINCE_ID)) {
                provinceId = getIntent().getStringExtra(EXTRA_PROVINCE_ID);
            }
            ArrayList<City> list = ExtendsDataBaseHelper.getCity(context, provinceId);
            mAdapter = new CityAdapter(this, list);
            showLoading(false);
        } 
        else {
           // Both extras may be present, in which case both tasks run and the list shows whichever
           // result arrives last.
           if (getIntent().hasExtra(EXTRA_CITY_ID)) {
                loadCarFamilyData(getIntent().getStringExtra(EXTRA_CITY_ID));
            }
            if (getIntent().hasExtra(EXTRA_DEP_ID)) {
                loadCarFamilyAdvisersData(getIntent().getStringExtra(EXTRA_DEP_ID));
            }

        }
        // Fast scroll is turned on only for the local province and city lists; the task callbacks
        // turn it off.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollEnabled(true);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = mAdapter.getItem(position);
                if (o instanceof Province) {
                    Province p = (Province) o;

                    // Drilling down happens in place: the province name becomes the title, so the
                    // later city pick is labelled with that province.
                    title = p.getName();
                    TextView t = (TextView)findViewById(R.id.index_select_title);
                    t.setText(title);
                    ArrayList<City> cityList = ExtendsDataBaseHelper.getCity(context, p.getId()+"");
                    mAdapter = new CityAdapter(context, cityList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    
                } else if (o instanceof City) {
                    Intent intent = new Intent();
                    City c = (City) o;
                    // The id goes back as a string, and the label joins the current title and the
                    // city name with a hyphen, so title "P" and city "C" give "P-C".
                    intent.putExtra(EXTRA_VALUE, c.getId()+"");
                    intent.putExtra(EXTRA_STR_VALUE, title+"-"+c.getName());                   
                    setResult(RESULT_OK, intent);
                    finish();
                    
                } else {
                    Intent intent = new Intent();

                    // Only a Department sets RESULT_OK; any other item finishes without setting a
                    // result, so the caller gets RESULT_CANCELED.
                    if (o instanceof Department) {
                        Department d = (Department)o;
                        intent.putExtra(EXTRA_STR_VALUE, d.getName());
                        intent.putExtra(EXTRA_VALUE, d.getId());
                        
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
            
        });

    }

    /**
     * true hides the list and shows the spinner with the retry panel hidden; false hides both
     * panels and reveals the list.
     */
    private void showLoading(boolean flag) {
        if (flag) {
            mListView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingPb.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Leaves the list's visibility alone; it is only called after showLoading(true) has hidden the
     * list, so the failure panel takes the spinner's place.
     */
    private void showLoadFail(String errorTip) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingPb.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        TextView loadingFailedTv = (TextView) loadingLayout.findViewById(R.id.loading_failed_tv);
        loadingFailedTv.setText(errorTip);
    }

    @SuppressLint("InlinedApi")
    private void loadCarFamilyData(String cityID) { 
   
        showLoading(true);

        // A still-running earlier task is cancelled before the field is replaced by the new one.
        if (mGetCarFamilyTask != null && mGetCarFamilyTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetCarFamilyTask.cancel(true);
        }
       
        mGetCarFamilyTask = new GetDeptListTask(context, cityID,
                new GetDeptListTask.IResultListener() {

            @Override
            public void onResult(boolean success, String error,
                    ArrayList<Department> list) {
                // A success with a null list is still handled as a failure and shows the task's
                // error text.
                if (success) {
                    if (list != null) {
                        // Append an "other" entry after the loaded departments
                        list.add(new Department("-1", getString(R.string.dept_other)));
                        // The appended entry has id "-1", which the click handler returns as
                        // EXTRA_VALUE just like a real department.
                        mAdapter = new DepartmentAdapter(context, list);
                        mListView.setAdapter(mAdapter);
                        mListView.setFastScrollEnabled(false);

                        mAdapter.notifyDataSetChanged();
                        showLoading(false);
                    } else {
                        showLoadFail(error);
                    }
                } else {
                    showLoadFail(error);
                }
            }
        });

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
        // thread pool lets this load run alongside the adviser load.
        if (Utils.hasHoneycomb()) {
            mGetCarFamilyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetCarFamilyTask.execute();
        }
        
    }

    private void loadCarFamilyAdvisersData(String deptID) { 
   
        showLoading(true);

        if (mGetAdvisersListTask != null && mGetAdvisersListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetAdvisersListTask.cancel(true);
        }
       
        // Same flow as loadCarFamilyData, except that the adviser list is shown as returned, with
        // no extra entry.
        mGetAdvisersListTask = new GetAdvisersListTask(context, deptID,
                new GetAdvisersListTask.IResultListener() {

            @Override
            public void onResult(boolean success, String error,
                    ArrayList<Department> list) {
                if (success) {
                    if (list != null) {
                        mAdapter = new DepartmentAdapter(context, list);
                        mListView.setAdapter(mAdapter);
                        mListView.setFastScrollEnabled(false);

                        mAdapter.notifyDataSetChanged();
                        showLoading(false);
                    } else {
                        showLoadFail(error);
                    }
                } else {
                    showLoadFail(error);
                }
            }
        });

        if (Utils.hasHoneycomb()) {
            mGetAdvisersListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetAdvisersListTask.execute();
        }
        
    }
        
    @Override
    protected void onDestroy() {
        // Calls the department task's own no-argument cancel() whenever one was created, whatever
        // its status.
        if (mGetCarFamilyTask != null) {
            mGetCarFamilyTask.cancel();
        }
        super.onDestroy();
    }

}
