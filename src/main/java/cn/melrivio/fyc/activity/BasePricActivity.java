/*
 * Lets the user enter a dealer price for a car and, once the caller passes in car parameters,
 * fetches an estimated price and shows it with the factory price. Saved entries arrive as a
 * key-to-BaseInfo map in the PRIC_INFO extra. onCreate either builds a blank dealer entry or
 * reuses the stored one, then binds it to the edit box so that every edit is written back into
 * that BaseInfo. The caller reads the map back through getBaseInfoValues and checks it with
 * isComplete. setPriceValue validates the parameters and starts GetPriceTask, whose result fills
 * the price text. When the is_submitted extra is set, the inputs are disabled and no price request
 * is sent.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.PriceItemMode;
import cn.melrivio.fyc.model.PriceModel;
import cn.melrivio.fyc.model.PriceParameterModel;
import cn.melrivio.fyc.task.GetPriceTask;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BasePricActivity extends BaseActivity {

    /**
     * Condition names passed to GetPriceTask; getPrice picks one by the index checkpostion, so
     * their order (0 excellent, 1 good, 2 fair) is the index mapping.
     */
    private static final String CONDITION_EXCELLENT = "excellent";
    private static final String CONDITION_GOOD = "good";
    private static final String CONDITION_FAIR = "fair";

    /**
     * Intent extra key holding the serialized key-to-BaseInfo map that is restored when the screen
     * opens.
     */
    public static final String PRIC_INFO = "base_pric_info";

    private LinearLayout parentLayout = null;
    // 经销商价;
    private EditText mDealerEd = null;
    private BaseInfo mDealerDt = null;
    private LinearLayout mDealerPricLl = null;
    private TextView mPriceTv = null;

    /**
     * Keyed by BaseInfo.getKey(); getBaseInfoValues returns this same instance, so the caller
     * shares its entries with this activity.
     */
    private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();

    private boolean isSubmitted = false;
    /**
     * Count of empty required fields found by the last isComplete call, which resets it to 0 at
     * its start.
     */
    public int position = 0;
    // 鉴定和评估
    private String mChecktype = "";
    private Context mContext = this;
    private boolean isRead = true;
    private double mHighprice = 0;
    private double mFactory = 0;
    private int evaResourceId;// 评估价Resource ID
    private int identiResourceId;// 鉴定出的出厂价Resource ID;
    /**
     * One entry per name in the price_item_nam array; only index 1 is created as the selected one.
     */
    private ArrayList<PriceItemMode> datas = new ArrayList<>();
    private PriceParameterModel mParameterModel = null;

    /**
     * Index into the conditions array in getPrice; 1 picks "good", and setPriceValue resets it to
     * 1 whenever the parameters report isChuang() as false.
     */
    private int checkpostion = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pric);
        if (getIntent().hasExtra(PRIC_INFO)) {
            mDatas.clear();
            // The cast can yield null; the null check below sends that case to initDatas.
            mDatas = (HashMap<String, BaseInfo>) getIntent()
                    .getSerializableExtra(PRIC_INFO);
        }
        mChecktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
        isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        status = getIntent().getIntExtra("status", 0);
        initView();
        // With no stored data a blank dealer entry is made; otherwise the stored dealer price is
        // reused, or a blank one if its key is absent.
        if (mDatas == null || mDatas.size() == 0) {
            initDatas();
        } else {
            setDatas();
        }
        // Must run after initDatas or setDatas, because it binds mDealerDt, which is null before
        // either of them runs.
        addListener();

        // Disabling after the listener is attached keeps the stored value in the field while
        // blocking further edits.
        if (isSubmitted) {
            Utils.disableSubControls(parentLayout);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.base_price_layout);
        mDealerEd = (EditText) findViewById(R.id.base_car_dealer_pric_et);
        mDealerPricLl = (LinearLayout) findViewById(R.id.base_car_dealer_pric_ll);
        mPriceTv = (TextView) findViewById(R.id.base_car_pric_tv);
        // Type "4" switches both price labels to their identification variants; mChecktype comes
        // from the CONFIG_TYPE extra read in onCreate.
        if (mChecktype.equals("4")) {
            evaResourceId = R.string.car_pric_dearal_identi;
            identiResourceId = R.string.car_pric_fac_identi;
        } else {
            evaResourceId = R.string.car_pric_dearal;
            identiResourceId = R.string.car_pric_fac;

        }
        String[] array = this.getResources().getStringArray(
                R.array.price_item_nam);
        for (int i = 0; i < array.length; i++) {
            PriceItemMode priceItemMode;
            if (i == 1) {
                priceItemMode = new PriceItemMode(i, array[i].toString(), true);
            } else {
                priceItemMode = new PriceItemMode(i, array[i].toString(), false);
            }
            datas.add(priceItemMode);
        }
        ((TextView) findViewById(R.id.title_tv))
                .setText(getString(R.string.base_pric));
    }

    /**
     * Called with the car parameters, and the model is stored for getPrice before any check. When
     * submitted (with isRead set), it only reports the first missing field and never fetches.
     * Before submission it either reports a missing field the same way or starts the request. A
     * null model does nothing in any state.
     */
    public void setPriceValue(PriceParameterModel mPricebean) {
        mParameterModel = mPricebean;
        if (isSubmitted && isRead) {
            // check
            if (mPricebean != null
                    && (TextUtils.isEmpty(mPricebean.getYear())
                    || TextUtils.isEmpty(mPricebean.getMonth())
                    || TextUtils.isEmpty(mPricebean.getCityId())
                    || TextUtils.isEmpty(mPricebean.getCarModelId())
                    || TextUtils.isEmpty(mPricebean.getKilometer())
                    || TextUtils.isEmpty(mPricebean.getProvince()))) {

                // The order of checks decides which single message is shown: year or month first,
                // then city or province, then car model, then mileage.
                if (TextUtils.isEmpty(mPricebean.getYear())
                        || TextUtils.isEmpty(mPricebean.getMonth())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择初登日期！");
                } else if (TextUtils.isEmpty(mPricebean.getCityId()) ||
                        TextUtils.isEmpty(mPricebean.getProvince())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择注册地！");
                } else if (TextUtils.isEmpty(mPricebean.getCarModelId())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择车型！");
                } else if (TextUtils.isEmpty(mPricebean.getKilometer())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息填写里程！");
                } else {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息填写信息！");
                }

            }
        } else if (!isSubmitted && mPricebean != null) {
            if (TextUtils.isEmpty(mPricebean.getYear())
                    || TextUtils.isEmpty(mPricebean.getMonth())
                    || TextUtils.isEmpty(mPricebean.getCityId())
                    || TextUtils.isEmpty(mPricebean.getCarModelId())
                    || TextUtils.isEmpty(mPricebean.getKilometer())
                    || TextUtils.isEmpty(mPricebean.getProvince())) {
                if (TextUtils.isEmpty(mPricebean.getYear())
                        || TextUtils.isEmpty(mPricebean.getMonth())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择初登日期！");
                } else if (TextUtils.isEmpty(mPricebean.getCityId()) ||
                        TextUtils.isEmpty(mPricebean.getProvince())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择注册地！");
                } else if (TextUtils.isEmpty(mPricebean.getCarModelId())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息选择车型！");
                } else if (TextUtils.isEmpty(mPricebean.getKilometer())) {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息填写里程！");
                } else {
                    Utils.showToast(mContext, "评估价格获取失败，请在车辆信息填写信息！");
                }
            } else {
                // When isChuang() is true the earlier index is kept; otherwise the condition falls
                // back to "good".
                if (!mPricebean.isChuang()) {
                    checkpostion = 1;
                }
                getPrice();
            }

        }
    }

    /**
     * Asks for the estimate of the car in mParameterModel in the chosen condition and shows it
     * with the factory price.
     */
    private void getPrice() {
        String[] conditions = {CONDITION_EXCELLENT, CONDITION_GOOD, CONDITION_FAIR};
        // Each call starts a new task on a newly created cached thread pool; on failure the
        // listener only toasts err and leaves the old text in place.
        new GetPriceTask(mContext, mParameterModel.getCarModelId(), mParameterModel.getYear(),
                mParameterModel.getMonth(), mParameterModel.getProvince(), mParameterModel.getCityId(),
                mParameterModel.getKilometer(), conditions[checkpostion], new GetPriceTask.IGetPriceListener() {
                    @Override
                    public void onResult(boolean succeed, PriceModel data, String err) {
                        if (!succeed) {
                            Utils.showToast(mContext, err);
                            return;
                        }
                        // The factory price comes first, then the estimate label with the low-high
                        // range and the point price in parentheses, all converted by
                        // IngenttoDouble to units of 10,000.
                        mPriceTv.setText(getString(identiResourceId) + "：" + IngenttoDouble(data.getFactory_price())
                                + "万  " + getString(evaResourceId) + "：" + IngenttoDouble(data.getLow_price()) + "-"
                                + IngenttoDouble(data.getHigh_price()) + "万（" + IngenttoDouble(data.getPrice()) + "万）");
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Divides the raw price by 10,000 and keeps at most two decimals in the default locale's
     * format. For example, "123456" becomes 12.3456 and prints as 12.35. An empty or null string
     * gives "-", and a non-numeric string makes Double.valueOf throw.
     */
    private String IngenttoDouble(String prices) {
        if (TextUtils.isEmpty(prices)) {
            return "-";
        } else {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            Double i = Double.valueOf(prices) / 10000;
            df.setMaximumFractionDigits(2);
            return df.format(i);
        }

    }

    /**
     * Blank dealer-price entry for a new record; it enters mDatas only when getBaseInfoValues is
     * called.
     */
    private void initDatas() {

        mDealerDt = new BaseInfo(DEFAULT.DEALER_PRICE,
                getString(R.string.base_car_dealer_price), "", "");
    }

    private void addListener() {

        // dealerEd;
        if (mDealerDt != null) {
            if (mChecktype.equals("4")) {
                shouldShowHintColor(mDealerDt, mDealerEd);
            }
            mDealerEd.setText(mDealerDt.getStrValue());
            // Each edit copies the text into both strValue and value, refreshes the hint colour
            // and sets isChange.
            mDealerEd.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String strValue = s.toString();
                    mDealerDt.setStrValue(strValue);
                    mDealerDt.setValue(strValue);
                    shouldShowHintColor(mDealerDt, mDealerEd);
                    isChange = true;
                }
            });
        }

    }

    /**
     * Ignores null; an entry with the same key replaces the old one.
     */
    private void put(BaseInfo mBaseInfo) {
        if (mBaseInfo != null) {
            mDatas.put(mBaseInfo.getKey(), mBaseInfo);
        }
    }

    /**
     * Never returns null: a missing key yields a new blank BaseInfo, which is not stored in the
     * map.
     */
    private BaseInfo get(String key) {
        BaseInfo mBaseInfo = mDatas.get(key);
        if (mBaseInfo != null) {
            return mBaseInfo;
        } else {
            return new BaseInfo(key, "", "", "");
        }
    }

    private void setDatas() {
        mDealerDt = get(DEFAULT.DEALER_PRICE);
    }

    /**
     * Stores the current dealer entry under its key and returns the activity's own map rather than
     * a new one.
     */
    public HashMap<String, BaseInfo> getBaseInfoValues() {
        if (mDatas == null) {
            mDatas = new HashMap<String, BaseInfo>();
        }
        put(mDealerDt);
        return mDatas;
    }

    /**
     * Blank defaults for a new record: the evaluated price and the dealer price, each with its
     * label and empty values.
     */
    public static HashMap<String, BaseInfo> getDefInfo(Context context) {
        HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();
        mDatas.put(DEFAULT.EVALUAT_PRICE, new BaseInfo(
                DEFAULT.EVALUAT_PRICE, context.getString(R.string.base_eva_price),
                "", ""));
        mDatas.put(DEFAULT.DEALER_PRICE, new BaseInfo(
                DEFAULT.DEALER_PRICE, context.getString(R.string.base_car_dealer_price),
                "", ""));
        return mDatas;
    }

    public static final class DEFAULT {

        public static final String EVALUAT_PRICE = "evaluated_price";// 评估价格;
        public static final String DEALER_PRICE = "dealer_price";// 经销商价格;
    }

    /**
     * Only entries already in mDatas are checked, so a fresh record returns true until
     * getBaseInfoValues has added the dealer entry. An empty dealer price is marked with showHint,
     * counted in position and makes the result false; no other key can make it false.
     */
    public boolean isComplete() {
        position = 0;
        boolean result = true;
        for (Map.Entry<String, BaseInfo> entry : mDatas.entrySet()) {
            BaseInfo mBaseInfo = entry.getValue();
            if (TextUtils.isEmpty(mBaseInfo.getStrValue())) {
                if (mBaseInfo.getKey().equals(DEFAULT.DEALER_PRICE)) {
                    if (TextUtils.isEmpty(mDatas.get(DEFAULT.DEALER_PRICE)
                            .getStrValue())) {
                        showHint(mDealerEd, true);
                        position++;
                        result = false;
                    }
                }

            }
        }
        return result;
    }
}
