/*
 * Edits a vehicle's basic formality checklist: invoice, tax card, driving and registration
 * documents, annual survey and two insurance choices, each with an optional date. onCreate loads a
 * HashMap<String, BaseInfo> from the launching intent, or builds defaults when none or an empty
 * one is passed. addListener then paints each row and wires its chooser dialog or date picker, and
 * every edit writes straight into the matching BaseInfo and raises the inherited isChange flag.
 * Callers read the result through getBaseInfoValues, which rebuilds mDatas from the ten working
 * fields, and can then validate it with isComplete, which inspects that same map.
 */
package cn.melrivio.fyc.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.listener.DialogItemClickListener;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields status, isChange and context are used here but not declared in this class, so they
 * come from BaseActivity or one of its ancestors, as do getArrDefStr, showSelectDialog,
 * shouldShowHintColor and showHint.
 */
public class BaseFormalityActivity extends BaseActivity {
    /**
     * Intent extra key for the serialized HashMap<String, BaseInfo> that onCreate casts back; the
     * map is keyed by the DEFAULT constants.
     */
    public static final String FORMALITY_INFO = "formality_info";
    /**
     * Outer scroll container; ScrollItem scrolls it to the bottom when the commercial insurance
     * row opens.
     */
    private ScrollView mBaseFormalitySv;
    /**
     * Content inside the scroll view, whose measured height ScrollItem compares with the viewport
     * height.
     */
    private LinearLayout mBaseFromalitLl;

    private Animation mShowAnimation;

    /**
     * Root of the form, handed to Utils.disableSubControls when the record has already been
     * submitted.
     */
    private LinearLayout parentLayout = null;
    /**
     * Each selectable row pairs a TextView with a BaseInfo; the click handlers below store the
     * code from a *_value array with setValue and the label from the matching *_strValue array
     * with setStrValue, and show the label.
     */
    private TextView mBuyInvoiceTv = null;
    private BaseInfo mBuyInvoiceDt = null;

    private TextView mDriveLicenseTv = null;
    private BaseInfo mDriveLicenseDt = null;
    private TextView mRegisteLicenseTv = null;
    private BaseInfo mRegisteLicenseDt = null;

    private TextView mBuyTaxLicenseTv = null;
    private BaseInfo mBuyTaxLicenseDt = null;
    private TextView mAnnualSurveyCheckTv = null;
    /**
     * Date row for the annual survey, made visible only while mAnnualSurveyDt's value equals "1"
     * and hidden again, with its date cleared, for any other choice.
     */
    private LinearLayout mAnnualSurveyTimeLl = null;
    private BaseInfo mAnnualSurveyDt = null;
    private TextView mAnnualSurveyTimeTt = null;
    private BaseInfo mAnnualSurveyTimeDt = null;
    private TextView mCompulsoryCheckTv = null;
    /**
     * Same show/hide rule as the annual survey row, driven by mCompulsoryInsuranceDt's value.
     */
    private LinearLayout mCompulsoryInsuranceLl = null;
    private BaseInfo mCompulsoryInsuranceDt = null;
    private TextView mCompulsoryInsuranceTimeTt = null;
    private BaseInfo mCompulsoryInsuranceTimeDt = null;
    private TextView mCommercialInsuranceCheckTv = null;
    /**
     * Same show/hide rule again, driven by mCommercialInsuranceDt's value; opening it also scrolls
     * the form down.
     */
    private LinearLayout mCommercialInsuranceLl = null;
    private BaseInfo mCommercialInsuranceDt = null;
    private TextView mCommercialInsuranceTimeTt = null;
    private BaseInfo mCommercialInsuranceTimeDt = null;

    /**
     * Backing map keyed by BaseInfo.getKey(); replaced by the intent's map in onCreate, rebuilt by
     * getBaseInfoValues, read by isComplete and set to null in onDestroy.
     */
    private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();
    /**
     * Taken from the "is_submitted" extra; when true the whole form is disabled after it has been
     * filled and wired.
     */
    private boolean isSubmitted = false;

    private Dialog mDialog = null;
    private final Handler mHandler = new Handler();

    // isComplete() 中未填写的必填项数量
    public int position = 0;
    /**
     * Shared by the three date callbacks to turn a picked date into text such as year-05-09, which
     * is stored in both value and strValue.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Map keys in the form process[name]. The ten keys this screen edits are a subset; getDefInfo
     * also creates entries for the rest.
     */
    public static final class DEFAULT {
        public static final String BUY_INVOICE = "process[invoice]";
        public static final String DRIVING_LICENSE = "process[driving_license]";
        public static final String REGIST_LINCENSE = "process[registration]";
        public static final String REGIST_NUMBER = "process[driving_number]";
        public static final String REGIST_TIME = "process[driving_time]";

        public static final String BUY_LICENSE = "process[surtax_card]";
        public static final String ANNUAL_SURVEY = "process[year_check]";
        public static final String ANNUAL_SURVEY_TIME = "process[year_check_time]";
        public static final String COMPULSORY_INSURANCE = "process[safe_force]";
        public static final String COMPULSORY_INSURANCE_TIME = "process[safe_force_time]";
        public static final String COMPULSORY_INSURANCE_COMPANY = "process[safe_force_company]";
        public static final String COMPULSORY_INSURANCE_NAME = "process[safe_force_company_name]";
        public static final String VECHILE_TAX = "process[travel_tax]";
        public static final String VECHILE_TAX_TIME = "process[travel_tax_time]";
        public static final String COMMERCIAL_INSURANCE = "process[safe_business]";
        public static final String COMMERCIAL_INSURANCE_SALE = "process[safe_business_sale]";
        public static final String COMMERCIAL_INSURANCE_PRICE = "process[safe_business_amount]";
        public static final String COMMERCIAL_INSURANCE_TIME = "process[safe_business_time]";
        public static final String INSURANCE_COMPANY = "process[insurance_company]";
        public static final String INSURANCE_COMPANY_NAME = "process[insurance_company_name]";

        public static final String OWNER_IDCARD_HAS = "process[owner_card]";
        public static final String ILLEGAL = "process[illegal_info]";
        public static final String ILLEGAL_FINE = "process[illegal_fine]";
        public static final String ILLEGAL_DISCOUNT = "process[illegal_detained_scores]";
        public static final String NAME_PLATE = "process[body_nameplate]";
    }

    /**
     * Order matters: views must be bound before data is painted, the data fields must be filled
     * before addListener reads them, and disabling comes last so it acts on the finished form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_formality);
        // The cast is unchecked; the extra is expected to be the same HashMap<String, BaseInfo>
        // shape that getBaseInfoValues returns.
        if (getIntent().hasExtra(FORMALITY_INFO)) {
            mDatas = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(FORMALITY_INFO);
        }
        isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        // The "status" extra defaults to 0 when absent and is stored in the inherited status
        // field.
        status = getIntent().getIntExtra("status", 0);

        initView();
        // A missing or empty map means a fresh record, so defaults from the array resources are
        // used; any non-empty map, even one lacking some keys, goes through setDatas, where get
        // supplies blank entries.
        if (mDatas == null || mDatas.size() == 0) {
            initDatas();
        } else {
            setDatas();
        }
        // addListener both paints the current values and installs the click handlers, so it must
        // run after initDatas or setDatas.
        addListener();
        if (isSubmitted) {
            Utils.disableSubControls(parentLayout);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every view used later; the title text is set here as well.
     */
    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.base_formality_layout);
        mBuyInvoiceTv = (TextView) findViewById(R.id.base_buy_invoice_tv);
        mBuyTaxLicenseTv = (TextView) findViewById(R.id.base_buy_license_tv);
        mDriveLicenseTv = (TextView) findViewById(R.id.base_driving_license_tv);
        mAnnualSurveyCheckTv = (TextView) findViewById(R.id.base_annual_survey_check_tv);
        mAnnualSurveyTimeLl = (LinearLayout) findViewById(R.id.base_annual_survey_time_rl);
        mAnnualSurveyTimeTt = (TextView) findViewById(R.id.base_annual_survey_time_tv);
        mRegisteLicenseTv = (TextView) findViewById(R.id.base_registe_licensee_tv);
        mCompulsoryCheckTv = (TextView) findViewById(R.id.base_compulsory_insurance_tv);
        mCompulsoryInsuranceLl = (LinearLayout) findViewById(R.id.base_compulsory_insurance_ll);
        mCompulsoryInsuranceTimeTt = (TextView) findViewById(R.id.base_compulsory_insurance_time_tv);
        mCommercialInsuranceCheckTv = (TextView) findViewById(R.id.base_commercial_insurance_check_tv);
        mCommercialInsuranceLl = (LinearLayout) findViewById(R.id.base_commercial_insurance_ll);
        mCommercialInsuranceTimeTt = (TextView) findViewById(R.id.base_commercial_insurance_tv);
        mBaseFormalitySv = (ScrollView) findViewById(R.id.base_formali_sv);
        mBaseFromalitLl = (LinearLayout) findViewById(R.id.base_formali_item_ll);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.base_formality));
    }

    /**
     * Builds the ten working entries for a new record. Each choice takes its code and label from
     * two parallel arrays at the same index (0 for invoice, licenses and tax card, 1 for survey
     * and both insurances), so each *_value array must stay aligned with its *_strValue array. The
     * three date entries start blank.
     */
    private void initDatas() {
        mBuyInvoiceDt = new BaseInfo(DEFAULT.BUY_INVOICE, getString(R.string.base_buy_invoice), getArrDefStr(R.array.buy_invoice_value,
                0), getArrDefStr(R.array.buy_invoice_strValue, 0));
        mDriveLicenseDt = new BaseInfo(DEFAULT.DRIVING_LICENSE, getString(R.string.base_driving_license), getArrDefStr(R.array.third_chooice_value,
                0), getArrDefStr(R.array.third_chooice_strValue, 0));
        mRegisteLicenseDt = new BaseInfo(DEFAULT.REGIST_LINCENSE, getString(R.string.base_registe_license), getArrDefStr(R.array.third_chooice_value,
                0), getArrDefStr(R.array.third_chooice_strValue, 0));

        mBuyTaxLicenseDt = new BaseInfo(DEFAULT.BUY_LICENSE, getString(R.string.base_buy_license), getArrDefStr(R.array.buy_tax_values, 0),
                getArrDefStr(R.array.buy_tax_strValues, 0));
        mAnnualSurveyDt = new BaseInfo(DEFAULT.ANNUAL_SURVEY, getString(R.string.base_annual_survey), getArrDefStr(R.array.annual_survey_values,
                1), getArrDefStr(R.array.annual_survey_strValues, 1));
        mAnnualSurveyTimeDt = new BaseInfo(DEFAULT.ANNUAL_SURVEY_TIME, getString(R.string.base_annual_survey), "", "");

        mCompulsoryInsuranceDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE, getString(R.string.base_compulsory_insurance),
                getArrDefStr(R.array.compulsory_insurance_value, 1), getArrDefStr(R.array.compulsory_insurance_strValue, 1));
        mCompulsoryInsuranceTimeDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE_TIME, getString(R.string.base_compulsory_insurance_time), "",
                "");
        mCommercialInsuranceDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE, getString(R.string.base_commercial_insurance),
                getArrDefStr(R.array.compulsory_insurance_value, 1), getArrDefStr(R.array.compulsory_insurance_strValue, 1));
        mCommercialInsuranceTimeDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE_TIME, getString(R.string.base_commercial_insurance_time), "", "");
    }

    /**
     * Ignores null so getBaseInfoValues can pass every field without checking.
     */
    private void put(BaseInfo baseInfo) {
        if (baseInfo != null) {
            mDatas.put(baseInfo.getKey(), baseInfo);
        }
    }

    /**
     * Never returns null: a missing key yields a fresh BaseInfo with that key and empty name,
     * value and strValue, so the painting code below can call getStrValue and getValue without
     * null checks.
     */
    private BaseInfo get(String key) {
        BaseInfo info = mDatas.get(key);
        if (info != null) {
            return info;
        }
        return new BaseInfo(key, "", "", "");

    }

    /**
     * Pulls only the ten keys this screen edits; other keys in the incoming map are left in mDatas
     * until getBaseInfoValues clears it.
     */
    private void setDatas() {
        mBuyInvoiceDt = get(DEFAULT.BUY_INVOICE);
        mDriveLicenseDt = get(DEFAULT.DRIVING_LICENSE);
        mRegisteLicenseDt = get(DEFAULT.REGIST_LINCENSE);
        mBuyTaxLicenseDt = get(DEFAULT.BUY_LICENSE);
        mAnnualSurveyDt = get(DEFAULT.ANNUAL_SURVEY);
        mAnnualSurveyTimeDt = get(DEFAULT.ANNUAL_SURVEY_TIME);
        mCompulsoryInsuranceDt = get(DEFAULT.COMPULSORY_INSURANCE);
        mCompulsoryInsuranceTimeDt = get(DEFAULT.COMPULSORY_INSURANCE_TIME);
        mCommercialInsuranceDt = get(DEFAULT.COMMERCIAL_INSURANCE);
        mCommercialInsuranceTimeDt = get(DEFAULT.COMMERCIAL_INSURANCE_TIME);
    }

    /**
     * Paints each row from its BaseInfo and installs its handler. For a choice row, a strValue
     * equal to a known code string is treated as an index into the label array, an empty strValue
     * falls back to a fixed index whose code is also written into value, and any other strValue is
     * shown as it is.
     */
    private void addListener() {
        if (mBuyInvoiceDt != null) {
            shouldShowHintColor(mBuyInvoiceDt, mBuyInvoiceTv);
            // Example: a strValue of "2" is parsed to index 2, so the label at index 2 of
            // buy_invoice_strValue is shown; a strValue that is already a label, like one set by
            // the dialog, falls through to the last branch and is shown unchanged.
            if (mBuyInvoiceDt.getStrValue().equals("1") || mBuyInvoiceDt.getStrValue().equals("2")) {
                int index = Integer.valueOf(mBuyInvoiceDt.getStrValue());
                mBuyInvoiceTv.setText(getArrDefStr(R.array.buy_invoice_strValue, index));
            } else {
                // Empty input shows the label at index 4 and stores "4" as the code; strValue
                // stays empty, so this fallback sets only value.
                if (TextUtils.isEmpty(mBuyInvoiceDt.getStrValue())) {
                    mBuyInvoiceTv.setText(getArrDefStr(R.array.buy_invoice_strValue, 4));
                    mBuyInvoiceDt.setValue("4");
                } else {
                    mBuyInvoiceTv.setText(mBuyInvoiceDt.getStrValue());
                }
            }
            mBuyInvoiceTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picked position indexes both the label array and the code array, so the
                    // two stay paired in the BaseInfo.
                    showSelectDialog(v, mBuyInvoiceDt.getStrKey(), R.array.buy_invoice_strValue, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mBuyInvoiceDt.setStrValue(getArrDefStr(R.array.buy_invoice_strValue, position));
                            mBuyInvoiceDt.setValue(getArrDefStr(R.array.buy_invoice_value, position));
                            mBuyInvoiceTv.setText(mBuyInvoiceDt.getStrValue());
                            isChange = true;
                        }
                    });
                }
            });
        }

        if (mBuyTaxLicenseDt != null) {
            shouldShowHintColor(mBuyTaxLicenseDt, mBuyTaxLicenseTv);
            // Same scheme as the invoice row, but the codes recognised as indexes are "1" and "3",
            // and the empty fallback is again index 4 with code "4".
            if (mBuyTaxLicenseDt.getStrValue().equals("1") || mBuyTaxLicenseDt.getStrValue().equals("3")) {
                int index = Integer.valueOf(mBuyTaxLicenseDt.getStrValue());
                mBuyTaxLicenseTv.setText(getArrDefStr(R.array.buy_tax_strValues, index));
            } else {
                if (TextUtils.isEmpty(mBuyTaxLicenseDt.getStrValue())) {
                    mBuyTaxLicenseTv.setText(getArrDefStr(R.array.buy_tax_strValues, 4));
                    mBuyTaxLicenseDt.setValue("4");
                } else {
                    mBuyTaxLicenseTv.setText(mBuyTaxLicenseDt.getStrValue());
                }
            }
            mBuyTaxLicenseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mBuyTaxLicenseDt.getStrKey(), R.array.buy_tax_strValues, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mBuyTaxLicenseDt.setStrValue(getArrDefStr(R.array.buy_tax_strValues, position));
                            mBuyTaxLicenseDt.setValue(getArrDefStr(R.array.buy_tax_values, position));
                            mBuyTaxLicenseTv.setText(mBuyTaxLicenseDt.getStrValue());
                            isChange = true;
                        }
                    });
                }
            });
        }
        if (mDriveLicenseDt != null) {
            shouldShowHintColor(mDriveLicenseDt, mDriveLicenseTv);
            // Driving license and registration share third_chooice arrays; here "1" and "2" are
            // indexes, and empty falls back to index 3 with code "3".
            if (mDriveLicenseDt.getStrValue().equals("1") || mDriveLicenseDt.getStrValue().equals("2")) {
                int index = Integer.valueOf(mDriveLicenseDt.getStrValue());
                mDriveLicenseTv.setText(getArrDefStr(R.array.third_chooice_strValue, index));
            } else {
                if (TextUtils.isEmpty(mDriveLicenseDt.getStrValue())) {
                    mDriveLicenseTv.setText(getArrDefStr(R.array.third_chooice_strValue, 3));
                    mDriveLicenseDt.setValue("3");
                } else {
                    mDriveLicenseTv.setText(mDriveLicenseDt.getStrValue());
                }
            }
            mDriveLicenseTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mDriveLicenseDt.getStrKey(), R.array.third_chooice_strValue, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mDriveLicenseDt.setStrValue(getArrDefStr(R.array.third_chooice_strValue, position));
                            mDriveLicenseDt.setValue(getArrDefStr(R.array.third_chooice_value, position));
                            mDriveLicenseTv.setText(mDriveLicenseDt.getStrValue());
                            isChange = true;
                        }
                    });
                }
            });
        }
        if (mAnnualSurveyDt != null) {
            // Unlike the rows above, the survey and insurance rows show strValue directly and
            // branch on value, so these entries need a label in strValue and a code in value.
            mAnnualSurveyCheckTv.setText(mAnnualSurveyDt.getStrValue());
            mAnnualSurveyCheckTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mAnnualSurveyDt.getStrKey(), R.array.annual_survey_strValues, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mAnnualSurveyDt.setStrValue(getArrDefStr(R.array.annual_survey_strValues, position));
                            mAnnualSurveyDt.setValue(getArrDefStr(R.array.annual_survey_values, position));
                            mAnnualSurveyCheckTv.setText(mAnnualSurveyDt.getStrValue());
                            // Choosing code "1" reveals the date row; any other choice wipes the
                            // date from both the BaseInfo and the TextView before hiding it, so a
                            // hidden date is never kept in the data.
                            if (mAnnualSurveyDt.getValue().equals("1")) {
                                mAnnualSurveyTimeLl.setVisibility(View.VISIBLE);
                            } else {
                                mAnnualSurveyTimeDt.setStrValue("");
                                mAnnualSurveyTimeDt.setValue("");
                                mAnnualSurveyTimeTt.setText("");
                                mAnnualSurveyTimeLl.setVisibility(View.GONE);
                            }
                            isChange = true;
                        }
                    });
                }
            });
            // On load the date row is only ever revealed, never hidden, so its starting visibility
            // for other codes is whatever the layout declares.
            if (mAnnualSurveyDt.getValue().equals("1")) {
                mAnnualSurveyTimeLl.setVisibility(View.VISIBLE);
            }
        }
        if (mAnnualSurveyTimeDt != null) {
            // A stored date is shown; otherwise only the hint colouring is applied, leaving the
            // TextView's own text or hint in place.
            if (!TextUtils.isEmpty(mAnnualSurveyTimeDt.getStrValue())) {
                mAnnualSurveyTimeTt.setText(mAnnualSurveyTimeDt.getStrValue());
            } else {
                shouldShowHintColor(mAnnualSurveyTimeDt, mAnnualSurveyTimeTt);
            }

            mAnnualSurveyTimeTt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDatePicker(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The deprecated Date constructor takes years since 1900 and a
                            // zero-based month, which matches DatePicker's monthOfYear; for
                            // example monthOfYear 4 and day 9 format as year-05-09 through sdf.
                            Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                            mAnnualSurveyTimeTt.setText(sdf.format(new Date(date.getTime())));
                            // The formatted text is copied into both value and strValue, so the
                            // date entry's code and label are always identical.
                            mAnnualSurveyTimeDt.setValue(mAnnualSurveyTimeTt.getText() + "");
                            mAnnualSurveyTimeDt.setStrValue(mAnnualSurveyTimeTt.getText() + "");
                            isChange = true;
                        }
                    });
                }
            });
        }

        if (mRegisteLicenseDt != null) {
            shouldShowHintColor(mRegisteLicenseDt, mRegisteLicenseTv);
            // Same rules as the driving license row, using the same third_chooice arrays and the
            // same empty fallback to index 3 and code "3".
            if (mRegisteLicenseDt.getStrValue().equals("1") || mRegisteLicenseDt.getStrValue().equals("2")) {
                int index = Integer.valueOf(mRegisteLicenseDt.getStrValue());
                mRegisteLicenseTv.setText(getArrDefStr(R.array.third_chooice_strValue, index));
            } else {
                if (TextUtils.isEmpty(mRegisteLicenseDt.getStrValue())) {
                    mRegisteLicenseTv.setText(getArrDefStr(R.array.third_chooice_strValue, 3));
                    mRegisteLicenseDt.setValue("3");
                } else {
                    mRegisteLicenseTv.setText(mRegisteLicenseDt.getStrValue());
                }
            }
            mRegisteLicenseTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mRegisteLicenseDt.getStrKey(), R.array.third_chooice_strValue, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mRegisteLicenseDt.setStrValue(getArrDefStr(R.array.third_chooice_strValue, position));
                            mRegisteLicenseDt.setValue(getArrDefStr(R.array.third_chooice_value, position));
                            mRegisteLicenseTv.setText(mRegisteLicenseDt.getStrValue());
                            isChange = true;
                        }
                    });
                }
            });
        }

        if (mCompulsoryInsuranceDt != null) {
            // Compulsory insurance uses the compulsory_insurance arrays for both its labels and
            // its codes.
            mCompulsoryCheckTv.setText(mCompulsoryInsuranceDt.getStrValue());
            mCompulsoryCheckTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mCompulsoryInsuranceDt.getStrKey(), R.array.compulsory_insurance_strValue, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mCompulsoryInsuranceDt.setStrValue(getArrDefStr(R.array.compulsory_insurance_strValue, position));
                            mCompulsoryInsuranceDt.setValue(getArrDefStr(R.array.compulsory_insurance_value, position));
                            mCompulsoryCheckTv.setText(mCompulsoryInsuranceDt.getStrValue());
                            // Code "1" reveals the insurance date block; any other code clears the
                            // stored date and its text, then hides the block.
                            if (mCompulsoryInsuranceDt.getValue().equals("1")) {
                                mCompulsoryInsuranceLl.setVisibility(View.VISIBLE);
                            } else {
                                mCompulsoryInsuranceTimeDt.setStrValue("");
                                mCompulsoryInsuranceTimeDt.setValue("");
                                mCompulsoryInsuranceTimeTt.setText("");
                                mCompulsoryInsuranceLl.setVisibility(View.GONE);
                            }
                            isChange = true;
                        }
                    });
                }
            });
            // Restores the open block for a saved record whose value is already "1".
            if (mCompulsoryInsuranceDt.getValue().equals("1")) {
                mCompulsoryInsuranceLl.setVisibility(View.VISIBLE);
            }
        }

        if (mCompulsoryInsuranceTimeDt != null) {
            // A saved date is shown; an empty one only gets the hint colouring from
            // shouldShowHintColor.
            if (!TextUtils.isEmpty(mCompulsoryInsuranceTimeDt.getStrValue())) {
                mCompulsoryInsuranceTimeTt.setText(mCompulsoryInsuranceTimeDt.getStrValue());
            } else {
                shouldShowHintColor(mCompulsoryInsuranceTimeDt, mCompulsoryInsuranceTimeTt);
            }
            mCompulsoryInsuranceTimeTt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDatePicker(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Same conversion as the annual survey date: the year minus 1900 and
                            // the zero-based month give the local date that sdf formats.
                            Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                            mCompulsoryInsuranceTimeTt.setText(sdf.format(new Date(date.getTime())));
                            mCompulsoryInsuranceTimeDt.setValue(mCompulsoryInsuranceTimeTt.getText() + "");
                            mCompulsoryInsuranceTimeDt.setStrValue(mCompulsoryInsuranceTimeTt.getText() + "");
                            isChange = true;
                        }
                    });
                }
            });
        }

        if (mCommercialInsuranceDt != null) {
            // Commercial insurance reuses the compulsory_insurance arrays, so both insurance rows
            // offer the same choices and codes.
            mCommercialInsuranceCheckTv.setText(mCommercialInsuranceDt.getStrValue());
            mCommercialInsuranceCheckTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSelectDialog(v, mCommercialInsuranceDt.getStrKey(), R.array.compulsory_insurance_strValue, new DialogItemClickListener.IItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            mCommercialInsuranceDt.setStrValue(getArrDefStr(R.array.compulsory_insurance_strValue, position));
                            mCommercialInsuranceDt.setValue(getArrDefStr(R.array.compulsory_insurance_value, position));
                            mCommercialInsuranceCheckTv.setText(mCommercialInsuranceDt.getStrValue());
                            // Only this row scrolls after opening, since ScrollItem waits for the
                            // next layout and then moves the form to its bottom.
                            if (mCommercialInsuranceDt.getValue().equals("1")) {
                                mCommercialInsuranceLl.setVisibility(View.VISIBLE);
                                ScrollItem();
                            } else {
                                mCommercialInsuranceTimeDt.setStrValue("");
                                mCommercialInsuranceTimeDt.setValue("");
                                mCommercialInsuranceTimeTt.setText("");
                                mCommercialInsuranceLl.setVisibility(View.GONE);
                            }
                            isChange = true;
                        }
                    });
                }
            });
            if (mCommercialInsuranceDt.getValue().equals("1")) {
                mCommercialInsuranceLl.setVisibility(View.VISIBLE);
            }
        }
        if (mCommercialInsuranceTimeDt != null) {
            // Same load rule as the other two date rows: show a saved date, otherwise apply the
            // hint colouring.
            if (!TextUtils.isEmpty(mCommercialInsuranceTimeDt.getStrValue())) {
                mCommercialInsuranceTimeTt.setText(mCommercialInsuranceTimeDt.getStrValue());
            } else {
                shouldShowHintColor(mCommercialInsuranceTimeDt, mCommercialInsuranceTimeTt);
            }
            mCommercialInsuranceTimeTt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showDatePicker(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Same date conversion and formatting as the other two date pickers.
                            Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                            mCommercialInsuranceTimeTt.setText(sdf.format(new Date(date.getTime())));
                            mCommercialInsuranceTimeDt.setValue(mCommercialInsuranceTimeTt.getText() + "");
                            mCommercialInsuranceTimeDt.setStrValue(mCommercialInsuranceTimeTt.getText() + "");
                            isChange = true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the live mDatas map, not a copy, rebuilt from the ten working fields. Because it
     * clears first, any other keys that came with the intent, such as the extra entries made by
     * getDefInfo, are not in the result.
     */
    public HashMap<String, BaseInfo> getBaseInfoValues() {
        // mDatas is null after onDestroy; a new map is made so the method still returns the
        // current fields.
        if (mDatas == null) {
            mDatas = new HashMap<>();
        }
        mDatas.clear();
        put(mBuyInvoiceDt);
        put(mDriveLicenseDt);
        put(mRegisteLicenseDt);
        put(mBuyTaxLicenseDt);
        put(mAnnualSurveyDt);
        put(mAnnualSurveyTimeDt);
        put(mCompulsoryInsuranceDt);
        put(mCompulsoryInsuranceTimeDt);
        put(mCommercialInsuranceDt);
        put(mCommercialInsuranceTimeDt);
        return mDatas;
    }

    /**
     * Checks only the three date entries: each one fails when it is empty while its parent choice
     * has code "1". position ends as the count of failures, from 0 to 3. It reads mDatas, so
     * getBaseInfoValues should run first; on a fresh record mDatas stays empty until then, and
     * this returns true.
     */
    public boolean isComplete() {
        boolean isPass = true;
        // Reset so that each call counts afresh instead of adding to an earlier result.
        position = 0;
        // Entries with a non-empty strValue are skipped at once; only empty ones reach the key
        // checks below.
        for (Map.Entry entry : mDatas.entrySet()) {
            BaseInfo baseInfo = (BaseInfo) entry.getValue();
            if (TextUtils.isEmpty(baseInfo.getStrValue())) {
                // The inner emptiness test repeats the outer one for the same entry, so an empty
                // annual survey date with survey code "1" highlights its row, increments position
                // and fails the check.
                if (baseInfo.getKey().equals(DEFAULT.ANNUAL_SURVEY_TIME)) {
                    if (mDatas.get(DEFAULT.ANNUAL_SURVEY).getValue().equals("1")) {
                        if (TextUtils.isEmpty(mDatas.get(DEFAULT.ANNUAL_SURVEY_TIME).getStrValue())) {
                            showHint(mAnnualSurveyTimeTt, true);
                            position++;
                            isPass = false;
                        }
                    }
                }
                // The parent lookups assume the map also holds the matching choice entry, which
                // holds for any map built by getBaseInfoValues.
                if (baseInfo.getKey().equals(DEFAULT.COMPULSORY_INSURANCE_TIME)) {
                    if (mDatas.get(DEFAULT.COMPULSORY_INSURANCE).getValue().equals("1")) {
                        if (TextUtils.isEmpty(mDatas.get(DEFAULT.COMPULSORY_INSURANCE_TIME).getStrValue())) {
                            showHint(mCompulsoryInsuranceTimeTt, true);
                            position++;
                            isPass = false;
                        }
                    }
                }
                if (baseInfo.getKey().equals(DEFAULT.COMMERCIAL_INSURANCE_TIME)) {
                    if (mDatas.get(DEFAULT.COMMERCIAL_INSURANCE).getValue().equals("1")) {
                        if (TextUtils.isEmpty(mDatas.get(DEFAULT.COMMERCIAL_INSURANCE_TIME).getStrValue())) {
                            showHint(mCommercialInsuranceTimeTt, true);
                            position++;
                            isPass = false;
                        }
                    }
                }
            }

        }
        return isPass;
    }

    /**
     * Builds a blank record with 25 entries under 25 distinct keys, all with empty value and
     * strValue and a label from string resources. Because the map is non-empty, passing it to this
     * screen makes onCreate take the setDatas path instead of initDatas.
     */
    public static HashMap<String, BaseInfo> getDefInfo(Context context) {
        HashMap<String, BaseInfo> datas = new HashMap<String, BaseInfo>();
        BaseInfo buyInvoiceDt = new BaseInfo(DEFAULT.BUY_INVOICE, context.getString(R.string.base_buy_invoice), "", "");
        BaseInfo drivingLicenseDt = new BaseInfo(DEFAULT.DRIVING_LICENSE, context.getString(R.string.base_driving_license), "", "");
        BaseInfo registLicenseDt = new BaseInfo(DEFAULT.REGIST_LINCENSE, context.getString(R.string.base_registe_license), "", "");
        BaseInfo registNumberDt = new BaseInfo(DEFAULT.REGIST_NUMBER, context.getString(R.string.base_registe_number), "", "");
        BaseInfo registTimeDt = new BaseInfo(DEFAULT.REGIST_TIME, context.getString(R.string.base_registe_time), "", "");
        BaseInfo buyTaxCardDt = new BaseInfo(DEFAULT.BUY_LICENSE, context.getString(R.string.base_buy_license), "", "");
        BaseInfo annualSurveyDt = new BaseInfo(DEFAULT.ANNUAL_SURVEY, context.getString(R.string.base_annual_survey), "", "");
        // The annual survey date entry reuses the survey's own label; the vehicle tax date below
        // does the same with the vehicle tax label.
        BaseInfo annualSurveyTimeDt = new BaseInfo(DEFAULT.ANNUAL_SURVEY_TIME, context.getString(R.string.base_annual_survey), "", "");
        BaseInfo compulsoryInsuranceDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE, context.getString(R.string.base_compulsory_insurance), "",
                "");
        BaseInfo compulsoryInsuranceTimeDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE_TIME, context.getString(R.string.base_compulsory_insurance_time), "", "");
        BaseInfo insuranceCompanyDt = new BaseInfo(DEFAULT.INSURANCE_COMPANY_NAME, context.getString(R.string.base_insurance_company_input_hint), "", "");
        BaseInfo compulsoryInsuranceCompanyDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE_COMPANY, context.getString(R.string.base_compulsory_insurance_company), "", "");
        BaseInfo compulsoryInsuranceNameDt = new BaseInfo(DEFAULT.COMPULSORY_INSURANCE_NAME, context.getString(R.string.base_compulsory_insurance_name), "", "");
        BaseInfo vehicleTaxDt = new BaseInfo(DEFAULT.VECHILE_TAX, context.getString(R.string.base_vechile_tax), "", "");
        BaseInfo vechileTaxTimeDt = new BaseInfo(DEFAULT.VECHILE_TAX_TIME, context.getString(R.string.base_vechile_tax), "", "");
        BaseInfo commercialInsuranceDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE, context.getString(R.string.base_commercial_insurance),
                "", "");
        BaseInfo commercialInsuranceTimeDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE_TIME, context.getString(R.string.base_commercial_insurance_time),
                "", "");
        BaseInfo commercialSaleDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE_SALE, context.getString(R.string.base_commercial_insurance_sale),
                "", "");
        BaseInfo commercialInsuranceAmountDt = new BaseInfo(DEFAULT.COMMERCIAL_INSURANCE_PRICE, context.getString(R.string.base_commercial_insurance_money),
                "", "");
        BaseInfo commercialCompanyDt = new BaseInfo(DEFAULT.INSURANCE_COMPANY, context.getString(R.string.base_insurance_company),
                "", "");
        BaseInfo illegalDt = new BaseInfo(DEFAULT.ILLEGAL, context.getString(R.string.base_illegal), "", "");
        BaseInfo illegalFineDt = new BaseInfo(DEFAULT.ILLEGAL_FINE, context.getString(R.string.base_illegal_fine), "", "");
        BaseInfo illegalDiscountDt = new BaseInfo(DEFAULT.ILLEGAL_DISCOUNT, context.getString(R.string.base_illegal_discount), "", "");
        BaseInfo namePlateDt = new BaseInfo(DEFAULT.NAME_PLATE, context.getString(R.string.base_name_plate), "", "");
        BaseInfo ownerIDCardHasDt = new BaseInfo(DEFAULT.OWNER_IDCARD_HAS, context.getString(R.string.base_car_owner_idcard), "", "");
        // Each entry goes in under its own getKey(), which is the DEFAULT constant it was built
        // with.
        datas.put(buyInvoiceDt.getKey(), buyInvoiceDt);
        datas.put(drivingLicenseDt.getKey(), drivingLicenseDt);
        datas.put(registLicenseDt.getKey(), registLicenseDt);
        datas.put(registNumberDt.getKey(), registNumberDt);
        datas.put(registTimeDt.getKey(), registTimeDt);
        datas.put(buyTaxCardDt.getKey(), buyTaxCardDt);
        datas.put(annualSurveyDt.getKey(), annualSurveyDt);
        datas.put(annualSurveyTimeDt.getKey(), annualSurveyTimeDt);
        datas.put(compulsoryInsuranceDt.getKey(), compulsoryInsuranceDt);
        datas.put(compulsoryInsuranceTimeDt.getKey(), compulsoryInsuranceTimeDt);
        datas.put(insuranceCompanyDt.getKey(), insuranceCompanyDt);
        datas.put(compulsoryInsuranceCompanyDt.getKey(), compulsoryInsuranceCompanyDt);
        datas.put(compulsoryInsuranceNameDt.getKey(), compulsoryInsuranceNameDt);
        datas.put(vehicleTaxDt.getKey(), vehicleTaxDt);
        datas.put(vechileTaxTimeDt.getKey(), vechileTaxTimeDt);
        datas.put(commercialInsuranceDt.getKey(), commercialInsuranceDt);
        datas.put(commercialInsuranceTimeDt.getKey(), commercialInsuranceTimeDt);
        datas.put(commercialSaleDt.getKey(), commercialSaleDt);
        datas.put(commercialInsuranceAmountDt.getKey(), commercialInsuranceAmountDt);
        datas.put(commercialCompanyDt.getKey(), commercialCompanyDt);
        datas.put(illegalDt.getKey(), illegalDt);
        datas.put(illegalFineDt.getKey(), illegalFineDt);
        datas.put(illegalDiscountDt.getKey(), illegalDiscountDt);
        datas.put(namePlateDt.getKey(), namePlateDt);
        datas.put(ownerIDCardHasDt.getKey(), ownerIDCardHasDt);
        return datas;
    }

    /**
     * Always yields null for any id, and clears mDialog on the way.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        mDialog = null;
        return mDialog;
    }

    /**
     * Depth-first search of a view tree returning the first DatePicker found; a null group or a
     * tree without one gives null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    // Recurses into nested groups and stops at the first match, so children
                    // checked earlier win over deeper matches found later.
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Loads R.anim.showaction on every call and starts it on the given view, keeping the last
     * loaded animation in mShowAnimation.
     */
    private void showAction(View view) {
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.showaction);
        view.startAnimation(mShowAnimation);
    }

    /**
     * Marks the form as changed after any edit to the watched text, without storing the text
     * anywhere.
     */
    class MyTextChangeWatch implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isChange = true;
        }
    }

    /**
     * Binds one BaseInfo to a text field: each edit marks the form changed and writes the trimmed
     * text into that entry.
     */
    class OwnerInfoChangeWatch implements TextWatcher {
        private BaseInfo mInfoItem;

        public OwnerInfoChangeWatch(BaseInfo infoItem) {
            mInfoItem = infoItem;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isChange = true;
            // Trimmed text goes into both value and strValue, so for free-text entries code and
            // label are identical.
            mInfoItem.setValue(s.toString().trim());
            mInfoItem.setStrValue(s.toString().trim());
        }
    }

    /**
     * ScrollView滚动到底部
     */
    private void ScrollItem() {
        // Posted so that the check runs after the layout pass that follows showing the commercial
        // insurance block, when the new heights are known.
        mBaseFormalitySv.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls only when the content is taller than the visible area; a zero or
                // negative difference means everything already fits.
                if (mBaseFromalitLl.getMeasuredHeight() - mBaseFormalitySv.getHeight() > 0)
                    mBaseFormalitySv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Releasing these references leaves mDatas null, which getBaseInfoValues handles but
     * isComplete and setDatas do not.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatas = null;
        mDialog = null;
        mShowAnimation = null;
    }


}
