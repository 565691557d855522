/*
 * Edits the seller's contact record (name, sex, phone and ID-card number) as BaseInfo items held
 * in one map keyed by the DEFAULT constants. onCreate loads that map from the launching intent or
 * builds blank defaults. addListener then binds each item to its view and attaches watchers that
 * write edits back into the same item and set isChange. A camera photo or album image is sent
 * through GetIdCardTask, and a successful result fills the name, number and sex fields. Callers
 * read the items through getBaseInfoValues, which copies the four items back into the map, and can
 * then check isComplete; a submitted record has all its controls disabled after binding.
 */
package cn.melrivio.fyc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.http.RequestUrl;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.model.IdCarModel;
import cn.melrivio.fyc.task.GetIdCardTask;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Hosts the contact form and acts as its own click listener, which is registered only on the
 * ID-card photo button.
 */
public class BaseContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which a serialized HashMap<String, BaseInfo> of existing values is
     * passed in.
     */
    public static final String CONTACT_INFO = "contact_info";
    private LinearLayout parentLayout = null;
    private EditText mSellerNameEt = null;
    /**
     * Each item here backs the view declared just above it; watchers and the recognition callback
     * change these objects in place, so the same instances are the ones later put into mDatas.
     */
    private BaseInfo mSellerNameDt = null;
    private TextView mSellerSexTv = null;
    private BaseInfo mSellerSexDt = null;
    private EditText mSellerPhoneEt = null;
    private BaseInfo mSellerPhoneDt = null;
    private EditText mSellerCardEt = null;
    private BaseInfo mSellerCardDt = null;
    /**
     * Shared store of items keyed by DEFAULT keys; it may be replaced wholesale by the intent's
     * map, so it can carry keys other than the four edited here.
     */
    private HashMap<String, BaseInfo> mDatas = new HashMap<String, BaseInfo>();
    /**
     * When true the form is read-only: controls are disabled and the phone and ID colouring checks
     * are skipped.
     */
    private boolean isSubmitted = false;
    /**
     * Set by isComplete to the number of required fields (name, contact) found empty, from 0 to 2.
     */
    public int position = 0;
    private String mChecktype = "";
    /**
     * Holds the latest ID-card recognition task so a second photo is ignored while one is still
     * running.
     */
    private GetIdCardTask mIdCardTask = null;
    private Animation mShowAnimation;
    /**
     * Set to 1 by the photo button; the recognition callback fills fields only when it is 1.
     */
    private int Addphoto = 0;
    /**
     * False while the phone field holds non-empty text that Utils.isTelephone rejects; emptying
     * the field leaves it unchanged.
     */
    private boolean isFinishSell = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_contact_info);
        // If the extra is present the map is replaced by the passed one; should
        // getSerializableExtra yield null, the check below falls back to initDatas and
        // getBaseInfoValues later rebuilds the map.
        if (getIntent().hasExtra(CONTACT_INFO)) {
            mDatas.clear();
            mDatas = (HashMap<String, BaseInfo>) getIntent().getSerializableExtra(CONTACT_INFO);
        }
        mChecktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
        isSubmitted = getIntent().getBooleanExtra("is_submitted", false);
        // status is inherited; shouldShowHintColor uses it to decide whether empty fields are
        // highlighted.
        status = getIntent().getIntExtra("status",0);

        // Views must be looked up before addListener, which writes item values into them.
        initView();
        // A non-empty incoming map is read through get so missing keys still yield usable blank
        // items; otherwise fresh defaults are built.
        if (mDatas != null && mDatas.size() != 0) {
            setDatas();
        } else {
            initDatas();
        }
        addListener();
        // Disabling runs last so the values bound by addListener are shown but cannot be edited.
        if (isSubmitted) {
            Utils.disableSubControls(parentLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the form views and wires the photo button to this activity's onClick.
     */
    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.base_car_contact_layout);
        mSellerNameEt = (EditText) findViewById(R.id.base_ownerscar_name_et);
        mSellerSexTv = (TextView) findViewById(R.id.base_ownerscar_sex_tv);
        mSellerPhoneEt = (EditText) findViewById(R.id.base_ownerscar_phone_et);
        mSellerCardEt = (EditText) findViewById(R.id.base_ownerscar_id_et);
        findViewById(R.id.base_ownerscar_photo_iv).setOnClickListener(this);
        mChecktype.equals("3");
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(getString(R.string.base_contact));
    }

    /**
     * Builds blank items for a new record, each carrying a hint string as its title; sex starts at
     * index 0 of the sex value and label arrays, so it is never blank. None enter mDatas until
     * getBaseInfoValues runs.
     */
    private void initDatas() {
        mSellerNameDt = new BaseInfo(DEFAULT.SELLER_NAME, getString(R.string.car_Owners_name_hint), "", "");
        mSellerSexDt = new BaseInfo(DEFAULT.SELLER_SEX, getString(R.string.sex), getArrDefStr(R.array.contact_sex_value, 0),
                getArrDefStr(R.array.contact_sex_strValue, 0));
        mSellerCardDt = new BaseInfo(DEFAULT.SELLER_CERT_IDCARD, getString(R.string.car_OwnersCarId_hint), "", "");
        mSellerPhoneDt = new BaseInfo(DEFAULT.SELLER_CONTACT, getString(R.string.car_OwnersPhone_hint), "", "");
    }

    /**
     * Inserts under the item's own key, replacing any earlier entry; null items are skipped.
     */
    private void put(BaseInfo item) {
        if (item != null) {
            mDatas.put(item.getKey(), item);
        }
    }

    /**
     * Never returns null: a missing key gives a new blank item, which is not stored in mDatas
     * here.
     */
    private BaseInfo get(String key) {
        BaseInfo t = mDatas.get(key);
        if (t != null) {
            return t;
        }
        return new BaseInfo(key, "", "", "");
    }

    private void setDatas() {
        mSellerNameDt = get(DEFAULT.SELLER_NAME);
        mSellerSexDt = get(DEFAULT.SELLER_SEX);
        mSellerPhoneDt = get(DEFAULT.SELLER_CONTACT);
        mSellerCardDt = get(DEFAULT.SELLER_CERT_IDCARD);
    }

    /**
     * Each view gets its text before its watcher is added, so loading saved values does not fire
     * the watcher or set isChange.
     */
    private void addListener() {
        if (mSellerNameDt != null) {
            shouldShowHintColor(mSellerNameDt, mSellerNameEt);
            mSellerNameEt.setText(mSellerNameDt.getStrValue());
            mSellerNameEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The name is trimmed before storing, so "  ab " is saved as "ab" while the
                    // field still shows the raw text.
                    String tempName = s.toString().trim();
                    mSellerNameDt.setStrValue(tempName);
                    mSellerNameDt.setValue(tempName);
                    shouldShowHintColor(mSellerNameDt, mSellerNameEt);
                    isChange = true;
                }
            });
        }

        if (mSellerSexDt != null) {
            shouldShowHintColor(mSellerSexDt, mSellerSexTv);
            mSellerSexTv.setText(mSellerSexDt.getStrValue());
            mSellerSexTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between two entries: a value of "1" switches to index 1 of the
                    // arrays, any other value, including empty, to index 0. Value and label always
                    // come from the same index.
                    if (mSellerSexDt.getValue().equals("1")) {
                        mSellerSexDt.setValue(getArrDefStr(R.array.contact_sex_value, 1));
                        mSellerSexDt.setStrValue(getArrDefStr(R.array.contact_sex_strValue, 1));
                    } else {
                        mSellerSexDt.setValue(getArrDefStr(R.array.contact_sex_value, 0));
                        mSellerSexDt.setStrValue(getArrDefStr(R.array.contact_sex_strValue, 0));
                    }
                    isChange = true;
                    mSellerSexTv.setText(mSellerSexDt.getStrValue());
                }
            });
        }

        if (mSellerPhoneDt != null) {
            shouldShowHintColor(mSellerPhoneDt, mSellerPhoneEt);
            mSellerPhoneEt.setText(mSellerPhoneDt.getStrValue());
            // Initial validity check runs only on editable forms; an invalid saved phone is shown
            // red and sets isFinishSell false from the start.
            if(!isSubmitted) {
                if (!TextUtils.isEmpty(mSellerPhoneDt.getStrValue())) {
                    if (!Utils.isTelephone(mSellerPhoneDt.getStrValue())) {
                        mSellerPhoneEt.setTextColor(Color.RED);//字体红色
                        isFinishSell = false;
                    }
                }
            }
            mSellerPhoneEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String tempPhone = s.toString().trim();
                    // Empty text keeps the previous colour and isFinishSell; only non-empty text
                    // is validated.
                    if (!TextUtils.isEmpty(tempPhone)) {
                        if (!Utils.isTelephone(tempPhone)) {
                            isFinishSell = false;
                            mSellerPhoneEt.setTextColor(Color.RED);//字体红色
                        } else {
                            mSellerPhoneEt.setTextColor(getResources().getColor(R.color.gray_new_font));//设置字体颜色
                            isFinishSell = true;
                        }
                    }
                    // The trimmed text is stored whether valid or not, so validity is tracked only
                    // through isFinishSell and the colour.
                    mSellerPhoneDt.setStrValue(tempPhone);
                    mSellerPhoneDt.setValue(tempPhone);
                    isChange = true;
                }
            });
        }

        if (mSellerCardDt != null) {
            // Text is set before the watcher is added, then cardId may mark an invalid saved
            // number red; the watcher resets the colour to gray on the next edit.
            mSellerCardEt.setText(mSellerCardDt.getStrValue());
            mSellerCardEt.addTextChangedListener(new ChangedCardIdInfoWatch(mSellerCardDt, mSellerCardEt));
            cardId(mSellerCardDt.getStrValue(), mSellerCardEt);//根据身份证判断
        }
    }

    /**
     * Returns the live map, not a copy, after re-putting the four items so current edits are in
     * it; recreates the map if it was null.
     */
    public HashMap<String, BaseInfo> getBaseInfoValues() {
        if (mDatas == null) {
            mDatas = new HashMap<String, BaseInfo>();
        }

        put(mSellerNameDt);
        put(mSellerSexDt);
        put(mSellerPhoneDt);
        put(mSellerCardDt);
        return mDatas;
    }

    /**
     * Static template of 16 blank items for seller, owner, both agents and the registrar; unlike
     * initDatas, the sex values here start empty.
     */
    public static HashMap<String, BaseInfo> getDefInfo(Context context) {
        HashMap<String, BaseInfo> defInfo = new HashMap<String, BaseInfo>();
        defInfo.put(DEFAULT.SELLER_NAME,
                new BaseInfo(DEFAULT.SELLER_NAME, context.getString(R.string.car_Owners_name_hint), "", ""));
        defInfo.put(DEFAULT.SELLER_SEX, new BaseInfo(DEFAULT.SELLER_SEX, context.getString(R.string.sex), "", ""));
        defInfo.put(DEFAULT.SELLER_CERT_IDCARD,
                new BaseInfo(DEFAULT.SELLER_CERT_IDCARD, context.getString(R.string.car_OwnersCarId_hint), "", ""));
        defInfo.put(DEFAULT.SELLER_CONTACT,
                new BaseInfo(DEFAULT.SELLER_CONTACT, context.getString(R.string.car_OwnersPhone_hint), "", ""));

        defInfo.put(DEFAULT.OWNER_NAME,
                new BaseInfo(DEFAULT.OWNER_NAME, context.getString(R.string.base_owner_name), "", ""));
        defInfo.put(DEFAULT.OWNER_SEX, new BaseInfo(DEFAULT.OWNER_SEX, context.getString(R.string.sex), "", ""));
        defInfo.put(DEFAULT.OWNER_PHONE,
                new BaseInfo(DEFAULT.OWNER_PHONE, context.getString(R.string.base_owner_phone), "", ""));
        defInfo.put(DEFAULT.OWNER_IDCARD,
                new BaseInfo(DEFAULT.OWNER_IDCARD, context.getString(R.string.base_owner_card), "", ""));
        defInfo.put(DEFAULT.OWNER_ADDRESS,
                new BaseInfo(DEFAULT.OWNER_ADDRESS, context.getString(R.string.base_owner_address), "", ""));

        defInfo.put(DEFAULT.SELLER_AGENT_NAME,
                new BaseInfo(DEFAULT.SELLER_AGENT_NAME, context.getString(R.string.base_seller_agent_name), "", ""));
        defInfo.put(DEFAULT.SELLER_AGENT_PHONE,
                new BaseInfo(DEFAULT.SELLER_AGENT_PHONE, context.getString(R.string.base_seller_agent_phone), "", ""));
        defInfo.put(DEFAULT.SELLER_AGENT_CARD,
                new BaseInfo(DEFAULT.SELLER_AGENT_CARD, context.getString(R.string.base_seller_agent_card), "", ""));
        defInfo.put(DEFAULT.BUYER_AGENT_NAME,
                new BaseInfo(DEFAULT.BUYER_AGENT_NAME, context.getString(R.string.base_buyer_agent_name), "", ""));
        defInfo.put(DEFAULT.BUYER_AGENT_PHONE,
                new BaseInfo(DEFAULT.BUYER_AGENT_PHONE, context.getString(R.string.base_buyer_agent_phone), "", ""));
        defInfo.put(DEFAULT.BUYER_AGENT_CARD,
                new BaseInfo(DEFAULT.BUYER_AGENT_CARD, context.getString(R.string.base_buyer_agent_card), "", ""));
        defInfo.put(DEFAULT.CLIENT_REGISTRAR,
                new BaseInfo(DEFAULT.CLIENT_REGISTRAR, context.getString(R.string.base_registrar), "", ""));

        return defInfo;
    }

    /**
     * Map keys shared by mDatas, getDefInfo and the intent map; the owner ID key is "cert_number"
     * while the seller's is "seller_cert_number".
     */
    public static final class DEFAULT {
        public static final String SELLER_NAME = "seller_name";
        public static final String SELLER_SEX = "seller_sex";
        public static final String SELLER_CERT_IDCARD = "seller_cert_number";
        public static final String SELLER_CONTACT = "seller_contact";

        public static final String OWNER_NAME = "owner_name";
        public static final String OWNER_SEX = "owner_sex";
        public static final String OWNER_PHONE = "owner_contact";
        public static final String OWNER_IDCARD = "cert_number";
        public static final String OWNER_ADDRESS = "owner_address";

        public static final String SELLER_AGENT_NAME = "seller_trustor_name";
        public static final String SELLER_AGENT_PHONE = "seller_trustor_contact";
        public static final String SELLER_AGENT_CARD = "seller_trustor_cert_number";
        public static final String BUYER_AGENT_NAME = "owner_trustor_name";
        public static final String BUYER_AGENT_PHONE = "owner_trustor_contact";
        public static final String BUYER_AGENT_CARD = "owner_trustor_cert_number";
        public static final String CLIENT_REGISTRAR = "trustor_registrar";
    }

    /**
     * Scans only entries already in mDatas, so the four edited items are seen only after
     * getBaseInfoValues has put them. Only an empty name or contact counts: both empty gives false
     * with position 2, while an empty sex or ID number does not count.
     */
    public boolean isComplete() {
        boolean isComplete = true;
        position = 0;
        Iterator<Map.Entry<String, BaseInfo>> it = mDatas.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseInfo> entry = it.next();
            BaseInfo item = entry.getValue();
            // Empty items under any other key are passed over.
            if (TextUtils.isEmpty(item.getStrValue())) {
                if (item.getKey().equals(DEFAULT.SELLER_NAME) && TextUtils.isEmpty(mDatas.get(DEFAULT.SELLER_NAME).getStrValue())) {
                    isComplete = false;
                    showHint(mSellerNameEt, true);
                    position++;
                }
                if (item.getKey().equals(DEFAULT.SELLER_CONTACT) && TextUtils.isEmpty(mDatas.get(DEFAULT.SELLER_CONTACT).getStrValue())) {
                    isComplete = false;
                    showHint(mSellerPhoneEt, true);
                    position++;
                }
            }
        }
        return isComplete;
    }

    @Override
    public boolean shouldShowHintColor(BaseInfo item, View view) {
        if (status != 0) {
            if (TextUtils.isEmpty(item.getStrValue())) {
                showHint(view, true);
                return true;
            } else {
                showHint(view, false);
                return false;
            }
        } else {
            showHint(view, false);
            return false;
        }
    }

    @Override
    public void showHint(View view, boolean is) {
        // EditText extends TextView, so every matching view takes the first branch and gets its
        // hint colour set; other view types are left unchanged.
        if (view instanceof TextView || view instanceof EditText) {
            if (view instanceof TextView) {
                if (is) {
                    ((TextView) view).setHintTextColor(Color.RED);
                } else {
                    ((TextView) view).setHintTextColor(Color.GRAY);
                }
            } else {
                if (is) {
                    ((EditText) view).setHighlightColor(Color.RED);
                } else {
                    ((EditText) view).setHighlightColor(Color.GRAY);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the photo button uses this listener; the flag lets the recognition result fill the
        // form.
        Addphoto = 1;
        showSelectPhotoDialog();
    }

    private void showAction(View v) {
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.showaction);
        v.startAnimation(mShowAnimation);
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album pick.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;

    /**
     * 拍照、相册选择对话框
     */
    private void showSelectPhotoDialog() {
        // Missing or full external storage each shows a toast and stops before the dialog opens.
        if (!BitmapToolkit.sdAvailable()) {
            Utils.showToast(context, R.string.sd_unfind, true);
        } else if (BitmapToolkit.isSdFullStorage()) {
            Utils.showToast(context, R.string.sd_full_storage, true);
        } else {
            Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Entry 0 opens CameraActivity; any other entry opens the system picker for an
                    // openable image.
                    if (which == 0) {
                        Intent intent = new Intent();
                        intent.setClass(BaseContactActivity.this, CameraActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    } else {// 从手机相册中选取
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    }
                }
            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return before isChange is set.
        if (resultCode != RESULT_OK) {
            return;
        }
        // isChange is set before the data checks, so a successful result with no usable file still
        // marks the form changed.
        isChange = true;
        switch (requestCode) {
            case REQUEST_CODE_CAMERA: {// 相机拍照
                if (data == null) {
                    return;
                }
                // The photo path comes back in the "path" extra; only an existing regular file is
                // sent for recognition, anything else shows a toast.
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    getIdCarInfo(path);
                } else {
                    Utils.showToast(context, R.string.camera_failed, true);
                }
                break;
            }
            case REQUEST_CODE_ALBUM: {// 相册选取
                if (data == null) {
                    Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                } else {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Utils.showToast(context, R.string.select_photo_from_album_failed, false);
                    } else if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        Utils.showToast(context, R.string.can_not_get_picasa_image, false);
                    } else {// 保存bmp到缓存
                        // The picked image is recompressed into a file named by the current time
                        // in milliseconds under DIR_PHOTO, and recognition runs only if that file
                        // exists afterwards.
                        String filename = "" + System.currentTimeMillis();
                        File file = new File(BitmapToolkit.DIR_PHOTO, filename);

                        WeakReference<Bitmap> b = BitmapToolkit.GetBitMap(context, uri);
                        if (null != b) {
                            BitmapToolkit.compressBitmapToFile(b, file.getAbsolutePath());
                        }
                        if (file.exists() && file.isFile()) {
                            isChange = true;
                            getIdCarInfo(file.getAbsolutePath());
                        } else {
                            Utils.showToast(context, R.string.select_photo_from_album_failed, true);
                        }
                    }
                }
                break;
            }
        }
    }

    private void getIdCarInfo(String idCarPath) {
        // A new task starts only when none exists or the last one was cancelled or finished; a
        // photo chosen while one runs is dropped without notice.
        if (mIdCardTask == null || mIdCardTask.isCancelled() || mIdCardTask.getStatus() == AsyncTask.Status.FINISHED) {
            mIdCardTask = new GetIdCardTask(context, idCarPath, RequestUrl.UPLOAD_CAR_PHOTO, new GetIdCardTask.IRepairListener() {
                @Override
                public void onResult(boolean canSubmit, IdCarModel idModel, String msg) {
                    if (canSubmit) {
                        // Setting the name and number text fires their watchers, which store the
                        // values again, uppercase the number and set isChange.
                        if (Addphoto == 1) {
                            mSellerNameEt.setText(idModel.getName());
                            mSellerNameDt.setStrValue(idModel.getName());
                            mSellerNameDt.setValue(idModel.getName());
                            mSellerCardEt.setText(idModel.getNum());
                            // The sex string "女" selects index 1 of the arrays; any other value
                            // selects index 0.
                            if (idModel.getSex().equals("女")) {
                                mSellerSexDt.setValue(getArrDefStr(R.array.contact_sex_value, 1));
                                mSellerSexDt.setStrValue(getArrDefStr(R.array.contact_sex_strValue, 1));
                            } else {
                                mSellerSexDt.setValue(getArrDefStr(R.array.contact_sex_value, 0));
                                mSellerSexDt.setStrValue(getArrDefStr(R.array.contact_sex_strValue, 0));
                            }
                            mSellerSexTv.setText(mSellerSexDt.getStrValue());
                        }
                    } else {
                        // On failure the task's message is shown as a toast and the form is left
                        // unchanged.
                        Utils.showToast(context, msg);
                    }
                }
            });
            // Each task runs on its own newly created cached thread pool rather than the default
            // serial executor.
            mIdCardTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /*身份证如果提交过了就不用去判断草稿正式稿*/
    private void cardId(String bianhao,EditText editText){
        // Flags an invalid saved ID number in red only on editable forms; an empty or valid number
        // leaves the colour unchanged.
        if(!isSubmitted){
            if(!TextUtils.isEmpty(bianhao)){
               if(!Utils.isIdCard(bianhao)){
                   editText.setTextColor(Color.RED);//字体红色
               }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the map reference; a later getBaseInfoValues call would create a new empty map.
        mDatas = null;
        mShowAnimation = null;
    }

    /**
     * Watcher that copies the raw, untrimmed text into both value fields of its item and sets
     * isChange.
     */
    class ChangedInfoWatch implements TextWatcher {
        private BaseInfo item;
        private EditText view;

        public ChangedInfoWatch(BaseInfo item, EditText view) {
            super();
            this.item = item;
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            item.setStrValue(temp);
            item.setValue(temp);
            isChange = true;
        }
    }

    /**
     * Watcher for the ID number: keeps its letters upper case and copies the text into the item.
     */
    class ChangedCardIdInfoWatch implements TextWatcher {
        private BaseInfo item;
        private EditText view;

        public ChangedCardIdInfoWatch(BaseInfo item, EditText view) {
            super();
            this.item = item;
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        boolean capitalChanged = false;//身份证保留大写

        @Override
        public void afterTextChanged(Editable s) {
            // Resets the colour on every edit, which clears any red set by cardId; validity is not
            // rechecked here.
            view.setTextColor(getResources().getColor(R.color.gray_new_font));

            char[] array = s.toString().trim().toCharArray();
            capitalChanged = false;
            for (int i = 0; i < array.length; i++) {
                // ASCII 'a' to 'z' (0x61 to 0x7A) become upper case by subtracting 0x20, so
                // "11010x" becomes "11010X".
                if (array[i] >= 0x61 && array[i] <= 0x7A) {
                    array[i] -= 0x20;
                    capitalChanged = true;
                }
            }
            // setText re-enters this watcher; the second pass finds no lower-case letters, so it
            // does not rewrite again. The cursor is moved to the end because setText places it at
            // the start.
            if (capitalChanged) {
                view.setText(new String(array));
                view.setSelection(view.getText().length());
            }
            // Reads the view rather than s so the stored value matches any rewritten text;
            // trimming applies only when the text was rewritten.
            item.setStrValue(view.getText().toString());
            item.setValue(view.getText().toString());
            isChange = true;
        }
    }
}
