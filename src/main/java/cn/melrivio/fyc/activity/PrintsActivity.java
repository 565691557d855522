/*
 * Lets the user pick a report item for one vehicle order, fill in client details and a fee figure,
 * attach document photos and pay from a store balance. onCreate reads the order, item list and
 * balance from the launching intent, and initView wires the widgets and calls initType, which lays
 * out the form for the selected position and reloads that item's values. Setting the fee text
 * fires setData, which prices the item and enables paying only when the balance covers the total.
 * The watchers, upload callbacks and payment all read the index, security and clickindex fields,
 * so those must be set first.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.PrintsAdapter;
import cn.melrivio.fyc.model.PrintsModel;
import cn.melrivio.fyc.model.StoresAmountModel;
import cn.melrivio.fyc.task.GetDeptBalanceTask;
import cn.melrivio.fyc.task.PrintPayTask;
import cn.melrivio.fyc.task.SingleUploadImageTask;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.MaintenGridView;
import cn.melrivio.fyc.widget.RoundAngleImageView;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 功能：打印报告
 */
public class PrintsActivity extends BaseActivity implements View.OnClickListener {
	
	private TitleOederLayout mTitleLayout = null;
	
	private MaintenGridView mPrintsGv;
	private PrintsAdapter mPrintadapter;
	/**
	 * Report items passed in by the launching intent. Positions 0 to 3 get different layouts in
	 * initType, and the item at index receives every edit, uploaded photo path and payment result.
	 */
	private List<PrintsModel> mPrintsDatas;
	private EditText mDelegateNameEt,mFeeEt;
	private EditText mDelegatePhoneEt;
	private TextView mPayFeeDetailTv,mBalanceTv;
	private RoundAngleImageView mVehicleIv,mCarIdPosIv,mCarIdBackIv;
	private EditText mRemarkEt;
	private LinearLayout mDelegateNameLl,mDelegatePhoneLl,mSecurity_Ll,
	mFeeLl,mVehicleLl,mCarIdPosLl,mCarIdBackLl;
	private View mSecurityLine,mDelegateNameLine,mDelegatePhoneLine,mFeeLine,mVehicleLine,mCarIdPosLine,
	mCarIdBackLine;
	/**
	 * Markers that isFinish shows next to a missing photo; each is hidden again once an upload for
	 * its slot succeeds and when initType switches layout.
	 */
	private View mVehicleStar, mPosStar, mBackStar;

	private TextView mPayCheckTv, mDelegateNameLabTv, mDelegatePhoneLabTv,
	mFeeLabTv, mPayFeeTv;
	private Button mPreviewBtn, mPayBtn;
	private Button mVehicleModiBtn, mCarIdPosBtn, mCarIdBackBtn;
	private RadioGroup mSecurityRg;
	private TextView mRechargeTv;
	
	/**
	 * Intent extra keys; ORDER_CAR_ID, BALANCE, FEE_RATE, DIVIDE and CHECK_TYPE are read in
	 * onCreate, and ORDER_CAR_ID is passed on to RechargeActivity.
	 */
	public final static String ORDER_CAR_ID = "orderCarId";
	public final static String BALANCE = "balance";
	public final static String FEE_RATE = "feeRate";
	public final static String DIVIDE = "divide";
    public final static String PRINT_URL="printurl";
    public final static String PAY_URL="payurl";
    public final static String QR_URL="qrurl";
	public final static String CHECK_TYPE = "type";
	/**
	 * Request codes that onActivityResult uses to tell a camera photo, a gallery pick and a return
	 * from recharge apart.
	 */
	private final static int REQUEST_CODE_CAMERA = 1;
	private final static int REQUEST_CODE_ALBUM = 2;
	private final static int REQUEST_CODE_RECHARGE = 3;
	
	private String mCarPlate = "";// 车牌号
	private String mOrderNumber = "";// 订单流水号
	private String mCheckType = "";
    /**
     * Step for the value tiers in setData: the raw fee entry is compared with multiples of 10000,
     * from 10 of them (100000) up to 200 of them (2000000).
     */
    private static int inspri=10000;
	/**
	 * Position of the selected item in mPrintsDatas. It stays -1 until initView finds the item
	 * that arrived checked, so nothing may index the list with it before then.
	 */
	private int index = -1;
	private String mPayUrl;
	/**
	 * Cover level for position 2, from 1 to 3, matching the zero, one and two radio buttons.
	 * setData uses it to pick the rate, the threshold and the warranty charge, and it is sent with
	 * the payment and saved on the item afterwards.
	 */
	private int security=1;
	/** 图片后缀 */
	private final static String IMAGE_PARAM = "_72-72_9_0_0.jpg";
	private final static String IMAGE_FORMAT = ".jpg";
	
	/** 图片加载工具 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/** 图片加载配置 */
	private DisplayImageOptions mOptions = null;
	
	/** 图片首次显示动画监听 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Each task is started only when the previous one is null, cancelled or finished; a request
	 * made while one is still running is dropped.
	 */
	private SingleUploadImageTask mSingleUploadImageTask = null;
	private GetDeptBalanceTask mGetDeptBalanceTask = null;
	private PrintPayTask mPrintPayTask = null;
	
	private long mOrderCarId;
	/**
	 * Read with -1 as default; setData tests it against 1 to choose between its two branches.
	 */
	private int mDivide;
	/**
	 * Every total that setData produces is at least 50, so the default of -1 leaves the pay button
	 * disabled when the intent carries no balance.
	 */
	private double mBalance;
	/**
	 * Defaults to 0.1; setData multiplies the scaled entry or the threshold by it to get the
	 * platform fee.
	 */
	private double mFeeRate;
    /**
     * Photo slot that the next upload fills: 1 for vLicensePath, 2 for ownerPosPath, 3 for
     * ownerBackPath. The replace buttons set it and only the upload callback reads it.
     */
    private int clickindex=0;
	/**
	 * Chosen in isFinish from index, then read when the confirm button of the payment dialog is
	 * pressed.
	 */
	private String paytype="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prints);
		// The list under "datas" must contain an item flagged checked, because initView takes the
		// selection from it and indexes the list with it straight away.
		mCarPlate = getIntent().getStringExtra("car_plate");
		mOrderNumber = getIntent().getStringExtra("order_numbre_info");
		mCheckType = getIntent().getStringExtra(CHECK_TYPE);
		mOrderCarId = getIntent().getLongExtra(ORDER_CAR_ID, 0);
		mPrintsDatas = (List<PrintsModel>) getIntent().getSerializableExtra("datas");
		mPayUrl = getIntent().getStringExtra("payurl");
		mDivide = getIntent().getIntExtra(DIVIDE, -1);
		mBalance = getIntent().getDoubleExtra(BALANCE, -1);
		// With no rate supplied, a scaled amount of 900 yields a platform fee of 90.
		mFeeRate = getIntent().getDoubleExtra(FEE_RATE, 0.1);

		// One set of options for every displayImage call: RGB_565 bitmaps use half the memory of
		// ARGB_8888, and images are cached in memory and on disk after a 100 ms delay.
		mOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory().cacheOnDisc().delayBeforeLoading(100).build();
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Looks up the widgets, registers the listeners and then restores the checked item's state.
	 * The order matters because the radio, fee and text listeners all read mPrintsDatas at index.
	 */
	private void initView() {
		
		/** 初始化控件 */
		mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);
		mPrintsGv = (MaintenGridView) findViewById(R.id.prints_gv);
		mDelegateNameEt = (EditText) findViewById(R.id.prints_delegate_name_et);
		mFeeEt = (EditText) findViewById(R.id.prints_fee_et);
		
		mDelegateNameLl = (LinearLayout) findViewById(R.id.prints_delegate_name_ll);
		mDelegatePhoneLl = (LinearLayout) findViewById(R.id.prints_delegate_phone_ll);
		mSecurity_Ll = (LinearLayout) findViewById(R.id.car_security_ll);
		mSecurityLine = (View) findViewById(R.id.security_line);
		mFeeLl = (LinearLayout) findViewById(R.id.prints_fee_ll);
		mVehicleLl = (LinearLayout) findViewById(R.id.prints_vehicle_ll);
		mCarIdPosLl = (LinearLayout) findViewById(R.id.prints_carid_pos_ll);
		mCarIdBackLl = (LinearLayout) findViewById(R.id.prints_carid_back_ll);
		
		mDelegateNameLine = (View) findViewById(R.id.prints_delegate_name_line);
		mDelegatePhoneLine = (View) findViewById(R.id.prints_delegate_phone_line);
		mFeeLine = (View) findViewById(R.id.prints_fee_line);
		mVehicleLine = (View) findViewById(R.id.prints_vehicle_line);
		mCarIdPosLine = (View) findViewById(R.id.prints_carid_pos_line);
		mCarIdBackLine = (View) findViewById(R.id.prints_carid_back_line);
		
		mPayFeeTv = (TextView) findViewById(R.id.prints_payfee_tv);
		mDelegatePhoneEt = (EditText) findViewById(R.id.prints_delegate_phone_et);
		mPayFeeDetailTv = (TextView) findViewById(R.id.prints_payfee_detail_tv);
		mPayCheckTv = (TextView) findViewById(R.id.prints_pay_check_tv);
		mBalanceTv = (TextView) findViewById(R.id.prints_balance_tv);
		// Shows the balance from the intent; the same format is reused whenever a recharge or a
		// payment returns a new balance.
		mBalanceTv.setText(String.format(getString(R.string.balance), mBalance + ""));
		mRechargeTv = (TextView) findViewById(R.id.prints_recharge_tv);
		mRechargeTv.setOnClickListener(this);
		mPreviewBtn = (Button)findViewById(R.id.prints_preview_btn);
		mPreviewBtn.setOnClickListener(this);
		mDelegateNameLabTv = (TextView) findViewById(R.id.prints_delegate_name_lable_tv);
		mDelegatePhoneLabTv = (TextView) findViewById(R.id.prints_delegate_phone_lable_tv);
		mFeeLabTv = (TextView) findViewById(R.id.prints_fee_lable_tv);
		mPayBtn = (Button)findViewById(R.id.prints_pay_btn);
		mVehicleIv = (RoundAngleImageView)findViewById(R.id.prints_vehicle_iv);
		mCarIdPosIv = (RoundAngleImageView)findViewById(R.id.prints_carid_pos_iv);
		mCarIdBackIv = (RoundAngleImageView)findViewById(R.id.prints_carid_back_iv);
		
		mVehicleModiBtn = (Button)findViewById(R.id.prints_vehicle_modific_btn);
		mCarIdPosBtn = (Button)findViewById(R.id.prints_carid_pos_modific_btn);
		mCarIdBackBtn = (Button)findViewById(R.id.prints_carid_back_modific_btn);
		mPosStar = (View) findViewById(R.id.pos_star);
		mVehicleStar = (View) findViewById(R.id.vehicle_star);
		mBackStar = (View) findViewById(R.id.back_star);
		
		
		mRemarkEt = (EditText) findViewById(R.id.prints_remark_et);
		mSecurityRg = (RadioGroup) findViewById(R.id.car_security_rg);
		mPayBtn.setOnClickListener(this);
		mVehicleIv.setOnClickListener(this);
		mCarIdPosIv.setOnClickListener(this);
		mCarIdBackIv.setOnClickListener(this);
		mVehicleModiBtn.setOnClickListener(this);
		mCarIdPosBtn.setOnClickListener(this);
		mCarIdBackBtn.setOnClickListener(this);
		
		// The default button is selected before the listener is attached, so no callback runs
		// while index is still -1.
		mSecurityRg.check(R.id.car_security_zero_rb);
		mSecurityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// A choice only takes effect for an unpaid item: it closes the keyboard, stores
				// the level in security and reprices from the current fee text. A paid item keeps
				// the level it was paid with, and when initType checks that button the callback
				// lands here and changes nothing.
				switch (arg1) {
				case R.id.car_security_one_rb:
					if(!mPrintsDatas.get(index).isPay()){
						Utils.closeEditer(PrintsActivity.this);
						security=2;
						setData(mFeeEt.getText().toString().trim());
					}
					break;
				case R.id.car_security_two_rb:
					if(!mPrintsDatas.get(index).isPay()){
						Utils.closeEditer(PrintsActivity.this);
						security=3;
						setData(mFeeEt.getText().toString().trim());
					}
					break;
				case R.id.car_security_zero_rb:
					if(!mPrintsDatas.get(index).isPay()){
						Utils.closeEditer(PrintsActivity.this);
						security=1;
						setData(mFeeEt.getText().toString().trim());
					}
					break;
				default:
					break;
				}
			}
		});
		/** 点击返回 */
		mTitleLayout.setOrder(String.format(getString(R.string.order_title_info), mOrderNumber + " - " + mCarPlate + " - C" + mOrderCarId));
		// Closes the keyboard before finishing, so it does not stay open over the previous screen.
		mTitleLayout.setBackBtClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.closeEditer(PrintsActivity.this);
				finish();
			}
		});
	
		// Runs when a grid item is tapped, with its position and model.
		mPrintadapter = new PrintsAdapter(this, mPrintsDatas, new PrintsAdapter.IItemOnClickListener() {

			@Override
			public void OnClick(int i, PrintsModel model) {

				Utils.closeEditer(PrintsActivity.this);
				// Taps are ignored for items whose check type is 3 or 4, for positions other than
				// 1 and 2, and for the item already selected. Tapping therefore only switches
				// between positions 1 and 2; positions 0 and 3 can only be the starting selection.
				if (model.getCheckType() == 3 || model.getCheckType() == 4
						|| i != 1 && i != 2
						|| model.isCheck())
					return;
				// Leaves exactly one item checked, then hands the same list back to the adapter so
				// the grid redraws.
				for (int j = 0; j < mPrintsDatas.size(); j++) {
					if (j == i) {
						mPrintsDatas.get(j).setCheck(true);
					} else {
						mPrintsDatas.get(j).setCheck(false);
					}
				}

				mPrintadapter.setData(mPrintsDatas);
				
				// index must change before initType runs, because initType and the text watchers
				// its setText calls trigger all read the item at index.
				index = i;
				initType(i);
				
			}
		});
		mPrintsGv.setAdapter(mPrintadapter);
		
		// Takes the first item that arrived checked as the selection; any later checked item is
		// ignored.
		int start = 0;
		for (int i = 0; i < mPrintsDatas.size(); i++) {
			if(mPrintsDatas.get(i).isCheck()){
				start = i;
				index = i;
				break;
			}
		}
		// Registered before initType runs, so loading the saved fee into mFeeEt prices the item at
		// once. After that every edit recomputes the total and the pay button state.
		mFeeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
								
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setData(s.toString());


			}
		});
		// Name, phone and remark edits are copied into the selected item as they happen, so
		// switching items and the payment both read them from the model.
		mDelegateNameEt.addTextChangedListener(new EditChangedListener(1));
		mDelegatePhoneEt.addTextChangedListener(new EditChangedListener(2));
		mRemarkEt.addTextChangedListener(new EditChangedListener(3));
		// Restores the cover level the item was saved or paid with before the first pricing run.
		security = mPrintsDatas.get(index).getBackCar();
		initType(start);

	}
	/**
	 * 根据评估价格与核算分成计算保险费用和保保费用
	 * */
  private void setData(String inputfee){
	  	// Prices the selected item from the fee text: the total is a value tier charge (dauoo)
	  	// plus a platform fee, plus a warranty charge from getBackCarPri for position 2 at levels
	  	// 2 and 3. The total goes to mPayFeeTv, the breakdown to mPayFeeDetailTv and the raw text
	  	// back to the item as its margin.
	  	if(TextUtils.isEmpty(inputfee)||!(index==1||index==2)||inputfee.equals(".")){
			// Empty text, a lone ".", or any position other than 1 or 2 gets a flat total of 50
			// with no parsing, which also keeps Double.valueOf away from text it cannot parse.
			mPayFeeDetailTv.setText("(保险费"+ 50 +"元)");
			mPayFeeTv.setText("" + 50);
			
			// A balance equal to the total is enough to pay.
			if(mBalance >= Integer.valueOf(mPayFeeTv.getText().toString())){
				mPayBtn.setEnabled(true);
			}else{
				mPayBtn.setEnabled(false);
			}
			mPrintsDatas.get(index).setMargin(inputfee.toString());
			showRightTipsIcon(mFeeEt, false);
			return;
		}
	  	// money is the base compared with the threshold dauto, while dautt keeps the raw entry for
	  	// the value tiers.
	  	double money = Double.valueOf(inputfee);
	    int dauoo = 0;
	    int dauto = 500;
	    double dautt=0.00;
	    dautt = Double.valueOf(inputfee);
	    // Position 2 scales the entry by the level's rate and raises the threshold to match: level
	    // 1 uses 0.006 and 600, level 2 uses 0.03 and 2400, level 3 uses 0.05 and 4000. The
	    // threshold is thus reached at an entry of 100000 for level 1 and 80000 for levels 2 and
	    // 3; position 1 keeps the raw entry and 500.
	    if (index==2) {
			if (security==1) {
				money=money*0.006;
				dauto =600;
			}else if(security==2){
				money=money*0.03;
				dauto = 2400;
			}else if(security==3){
				money=money*0.05;
				dauto = 4000;
			}
		}
	    // At or above the threshold the platform fee follows the scaled amount. Example: position
	    // 2, level 1, entry 150000 gives money 900, fee rint(90.0) = 90 at rate 0.1, tier 80,
	    // total 170.
	    if(money>=dauto){
	    	// Math.rint rounds to the nearest whole number and sends exact halves to the even
	    	// neighbour, so 92.5 becomes 92.
	    	int fee = (int) Math.rint(money * mFeeRate);
			//分成
			if(mDivide == 1){
				// Warranty charge stays 0 unless position 2 is at level 2 or 3.
				int backprivce = 0;
				if(index==2&&(security == 2||security==3)){
					
					// Element 0 holds the level 2 charge and element 1 the level 3 charge, so the
					// item's list needs two entries for level 3 to be priced.
					backprivce = mPrintsDatas.get(index).getBackCarPri().get(0);
					if(security==3){
						backprivce = mPrintsDatas.get(index).getBackCarPri().get(1);
					}
					// Value tiers on the raw entry: up to and including 100000 gives 50, then 80,
					// 100 and so on up to 240 for each further 100000 up to 1000000, 400 up to
					// 1500000, 800 up to 2000000 and 1500 above. Upper bounds are inclusive, so
					// 200000 gives 80 and 200001 gives 100.
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}

					} else {
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" + " 保修费"+backprivce+"元"+")");
					// The total is a whole number, which the Integer.valueOf balance check further
					// down depends on.
					int totalFee = Integer.valueOf(dauoo) + fee + backprivce;
					mPayFeeTv.setText("" + totalFee);
				}else{
					// Same value tiers as above.
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}
					} else {
						dauoo = 50;
					}
					// Position 1 always ends with the flat 50 tier charge whatever the entry, so
					// only its platform fee depends on the figure. Example: entry 8000 is at least
					// 500, fee rint(800.0) = 800, total 850.
					if(index == 1){
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" +")");
					int totalpayfee = Integer.valueOf(dauoo) + fee;
					mPayFeeTv.setText("" + totalpayfee);
				}
				
			}else{
				// Same tiers and warranty charge as the branch for mDivide equal to 1.
				if (index==2&&(security == 2||security==3)) {
					int backpricd = mPrintsDatas.get(index).getBackCarPri().get(0);
					if(security==3){
						backpricd = mPrintsDatas.get(index).getBackCarPri().get(1);
					}
					
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}
					} else {
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" + " 保修费"+backpricd+"元"+")");
					int totalFee = Integer.valueOf(dauoo) + fee + backpricd;
					mPayFeeTv.setText("" + totalFee);
				}else{
					if(index == 1){
						dautt = dautt * 200;
					}
					
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}
					} else {
						dauoo = 50;
					}
					// Here too position 1 is fixed at 50, so its tier result is discarded.
					if(index == 1){
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" +")");
					int totalpayfee = Integer.valueOf(dauoo) + fee;
					mPayFeeTv.setText("" + totalpayfee);
				}
			}
	    }else{
	    	// Below the threshold the platform fee is fixed at mFeeRate times the threshold
	    	// itself, truncated by the int cast: at rate 0.1 that is 50 for position 1 and 60, 240
	    	// or 400 for levels 1 to 3 of position 2.
	    	int fee = 0;
		    if(index==1){
		    	fee = (int)(mFeeRate*500);
		    }else if(index==2){
		    	if (security==1) {
		    		fee = (int)(mFeeRate*600);
		    	}else if(security==2){
		    		fee = (int)(mFeeRate*2400);
		    	}else if(security==3){
		    		fee = (int)(mFeeRate*4000);
		    	}
		    }
			//分成
			if(mDivide == 1){ 
				// Levels 2 and 3 of position 2 still use the value tiers and add the warranty
				// charge. Example: level 2, entry 50000 gives money 1500, below 2400, so the fee
				// is 240 at rate 0.1, tier 50, total 290 plus element 0 of getBackCarPri.
				if(index==2&&(security == 2||security==3)){
					int backprivceg = mPrintsDatas.get(index).getBackCarPri().get(0);
					if(security==3){
						backprivceg = mPrintsDatas.get(index).getBackCarPri().get(1);
					}
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}
					} else {
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" + " 保修费"+backprivceg+"元"+")");
					int totalprice = Integer.valueOf(dauoo) + fee + backprivceg;
					
					mPayFeeTv.setText("" + totalprice);
				}else{
					// Everything else below the threshold uses the flat 50 tier charge. Example:
					// position 2, level 1, entry 50000 gives money 300, fee 60, total 110.
					dauoo = 50;
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" +")");
					int totalpays = Integer.valueOf(dauoo) + fee;
					mPayFeeTv.setText("" + totalpays);
				}
				
			}else{
				if (index==2&&(security == 2||security==3)) {
					int backprivceb = mPrintsDatas.get(index).getBackCarPri().get(0);
					if(security==3){
						backprivceb = mPrintsDatas.get(index).getBackCarPri().get(1);
					}
					if (!(dautt < inspri * 10) && !(dautt == inspri * 10)) {
						if (dautt > inspri * 10 && dautt <= inspri * 20) {
							dauoo = 80;
						}else if(dautt > inspri * 20 && dautt <= inspri * 30){
							dauoo = 100;
						}else if(dautt > inspri * 30 && dautt <= inspri * 40){
							dauoo = 120;
						}else if(dautt > inspri * 40 && dautt <= inspri * 50){
							dauoo = 140;
						}else if(dautt > inspri * 50 && dautt <= inspri * 60){
							dauoo = 160;
						}else if(dautt > inspri * 60 && dautt <= inspri * 70){
							dauoo = 180;
						}else if(dautt > inspri * 70 && dautt <= inspri * 80){
							dauoo = 200;
						}else if(dautt > inspri * 80 && dautt <= inspri * 90){
							dauoo = 220;
						}else if(dautt > inspri * 90 && dautt <= inspri * 100){
							dauoo = 240;
						}else if(dautt > inspri * 100 && dautt <= inspri * 150){
							dauoo = 400;
						}else if(dautt > inspri * 150 && dautt <= inspri * 200){
							dauoo = 800;
						}else if(dautt > inspri * 200){
							dauoo = 1500;
						}else{
							dauoo = 50;
						}
					} else {
						dauoo = 50;
					}
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" + " 保修费"+backprivceb+"元"+")");
					int totalFee = Integer.valueOf(dauoo) + fee + backprivceb;
					mPayFeeTv.setText("" + totalFee);
				}else{
					dauoo = 50;
					mPayFeeDetailTv.setText("(保险费"+ dauoo +"元"+" 平台服务费" + fee +"元" +")");
					int totalfees = Integer.valueOf(dauoo) + fee;
					mPayFeeTv.setText("" + totalfees);
				}
			}
	    }
		
		// Runs after every priced path; the total text is always a whole number here, so
		// Integer.valueOf can parse it.
		if(mBalance >= Integer.valueOf(mPayFeeTv.getText().toString())){
			mPayBtn.setEnabled(true);
		}else{
			mPayBtn.setEnabled(false);
		}
		// The raw text rather than the parsed number is stored, so initType can put exactly the
		// same entry back into mFeeEt.
		mPrintsDatas.get(index).setMargin(inputfee.toString());
		// Clears the error icon that isFinish sets when the fee is missing.
		showRightTipsIcon(mFeeEt, false);
	}

	/**
	 * Shows the widgets that position i needs, loads the selected item's saved values into them
	 * and locks the form once the item is paid. The body reads mPrintsDatas at index rather than
	 * at i, and every caller passes a value equal to index.
	 */
	private void initType(final int i) {
		int type = i;
		switch (type) {
		// Position 0 has no editable fee: the total shown is the item's insure fee, or its paid
		// fee once paid, and the balance check parses that text directly without setData.
		case 0:
			mDelegateNameLl.setVisibility(View.GONE);
			mDelegateNameLine.setVisibility(View.GONE);
			mDelegatePhoneLl.setVisibility(View.GONE);
			mDelegatePhoneLine.setVisibility(View.GONE);
			mSecurity_Ll.setVisibility(View.GONE);
			mSecurityLine.setVisibility(View.GONE);
			
			// Setting text here fires the remark watcher, which writes the trimmed text back into
			// the same item.
			mRemarkEt.setText(mPrintsDatas.get(index).getRemark());
			//payfee
			mPayFeeTv.setText(mPrintsDatas.get(index).getInsureFee());
			mFeeLl.setVisibility(View.GONE);
			mFeeLine.setVisibility(View.GONE);
			mVehicleLl.setVisibility(View.GONE);
			mVehicleLine.setVisibility(View.GONE);
			mCarIdPosLl.setVisibility(View.GONE);
			mCarIdPosLine.setVisibility(View.GONE);
			mCarIdBackLl.setVisibility(View.GONE);
			mCarIdBackLine.setVisibility(View.GONE);
			mPayFeeDetailTv.setVisibility(View.GONE);
			
			if(mBalance >= Integer.valueOf(mPayFeeTv.getText().toString())){
				mPayBtn.setEnabled(true);
			}else{
				mPayBtn.setEnabled(false);
			}
			
			// A paid item becomes read only and can be previewed; an unpaid one stays editable
			// with the pay button as the balance check left it.
			if(mPrintsDatas.get(index).isPay()){
				mPayCheckTv.setText(getString(R.string.have_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.black));
				mPayFeeTv.setText(mPrintsDatas.get(index).getPayFee());
				mPreviewBtn.setEnabled(true);
				mPayBtn.setEnabled(false);
				setEditTextFocusable(false);
			}else{
				mPayCheckTv.setText(getString(R.string.did_not_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.red));
				mPayFeeTv.setText(mPrintsDatas.get(index).getInsureFee());
				mPreviewBtn.setEnabled(false);
				setEditTextFocusable(true);
			}
			break;
		// Position 1: client name and phone and a test fee, plus all three photo slots and the fee
		// breakdown; the cover level row is hidden.
		case 1:
			mDelegateNameLabTv.setText("委托方姓名");
			mDelegatePhoneLabTv.setText("委托方电话");
			mFeeLabTv.setText("检测费用");

			mDelegateNameEt.setText(mPrintsDatas.get(index).getBuyerName());
			// Setting the saved margin fires the fee watcher, so setData reprices the item and
			// sets the pay button before the paid state below is applied.
			mFeeEt.setText(mPrintsDatas.get(index).getMargin());
			mDelegatePhoneEt.setText(mPrintsDatas.get(index).getBuyerPhone());
			mRemarkEt.setText(mPrintsDatas.get(index).getRemark());
			
			mDelegateNameLl.setVisibility(View.VISIBLE);
			mDelegateNameLine.setVisibility(View.VISIBLE);
			mDelegatePhoneLl.setVisibility(View.VISIBLE);
			mDelegatePhoneLine.setVisibility(View.VISIBLE);
			mFeeLl.setVisibility(View.VISIBLE);
			mFeeLine.setVisibility(View.VISIBLE);
			mVehicleLl.setVisibility(View.VISIBLE);
			mVehicleLine.setVisibility(View.VISIBLE);
			mCarIdPosLl.setVisibility(View.VISIBLE);
			mCarIdPosLine.setVisibility(View.VISIBLE);
			mCarIdBackLl.setVisibility(View.VISIBLE);
			mCarIdBackLine.setVisibility(View.VISIBLE);
			mPayFeeDetailTv.setVisibility(View.VISIBLE);
			// Error icons and missing-photo markers are reset whenever the layout changes.
			showRightTipsIcon(mDelegateNameEt, false);
			showRightTipsIcon(mDelegatePhoneEt, false);
			showRightTipsIcon(mFeeEt, false);
			
			
			mVehicleStar.setVisibility(View.GONE);
			mPosStar.setVisibility(View.GONE);
			mBackStar.setVisibility(View.GONE);
			
			mSecurity_Ll.setVisibility(View.GONE);
			mSecurityLine.setVisibility(View.GONE);
			
			// Two URL forms: paths containing Utils.CONSTANT get "!72" appended, the rest have
			// IMAGE_FORMAT replaced by IMAGE_PARAM.
			if(mPrintsDatas.get(index).getvLicensePath().indexOf(Utils.CONSTANT) != -1){
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath() + "!72",
						mVehicleIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerPosPath() + "!72",
						mCarIdPosIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerBackPath() + "!72",
						mCarIdBackIv, mOptions, mAnimateFirstListener);
			}else{
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mVehicleIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerPosPath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mCarIdPosIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerBackPath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mCarIdBackIv, mOptions, mAnimateFirstListener);
			}
			
			// Paid items lock the form and allow preview; unpaid items keep the pay button state
			// that setData chose.
			if(mPrintsDatas.get(index).isPay()){
				mPayCheckTv.setText(getString(R.string.have_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.black));
				mPreviewBtn.setEnabled(true);
				mPayBtn.setEnabled(false);
				setEditTextFocusable(false);
			}else{
				mPayCheckTv.setText(getString(R.string.did_not_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.red));
				mPreviewBtn.setEnabled(false);
				setEditTextFocusable(true);
			}
			break;
		// Position 2: buyer name, buyer phone and a return deposit, plus the cover level row and
		// all three photo slots.
		case 2:
			
			mDelegateNameLabTv.setText("买主姓名");
			mDelegatePhoneLabTv.setText("买主电话");
			mFeeLabTv.setText("退车保证金");

			mDelegateNameEt.setText(mPrintsDatas.get(index).getBuyerName());
			mFeeEt.setText(mPrintsDatas.get(index).getMargin());
			mDelegatePhoneEt.setText(mPrintsDatas.get(index).getBuyerPhone());
			mRemarkEt.setText(mPrintsDatas.get(index).getRemark());

			mDelegateNameLl.setVisibility(View.VISIBLE);
			mDelegateNameLine.setVisibility(View.VISIBLE);
			mDelegatePhoneLl.setVisibility(View.VISIBLE);
			mDelegatePhoneLine.setVisibility(View.VISIBLE);
			mSecurity_Ll.setVisibility(View.VISIBLE);
			mSecurityLine.setVisibility(View.VISIBLE);
			mFeeLl.setVisibility(View.VISIBLE);
			mFeeLine.setVisibility(View.VISIBLE);
			mVehicleLl.setVisibility(View.VISIBLE);
			mVehicleLine.setVisibility(View.VISIBLE);
			mCarIdPosLl.setVisibility(View.VISIBLE);
			mCarIdPosLine.setVisibility(View.VISIBLE);
			mCarIdBackLl.setVisibility(View.VISIBLE);
			mCarIdBackLine.setVisibility(View.VISIBLE);
			mPayFeeDetailTv.setVisibility(View.VISIBLE);
			showRightTipsIcon(mDelegateNameEt, false);
			showRightTipsIcon(mDelegatePhoneEt, false);
			showRightTipsIcon(mFeeEt, false);
			
			
			mVehicleStar.setVisibility(View.GONE);
			mPosStar.setVisibility(View.GONE);
			mBackStar.setVisibility(View.GONE);
			if(mPrintsDatas.get(index).getvLicensePath().indexOf(Utils.CONSTANT) != -1){
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath() + "!72",
						mVehicleIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerPosPath() + "!72",
						mCarIdPosIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerBackPath() + "!72",
						mCarIdBackIv, mOptions, mAnimateFirstListener);
			}else{
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mVehicleIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerPosPath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mCarIdPosIv, mOptions, mAnimateFirstListener);
				mImageLoader.displayImage(mPrintsDatas.get(index).getOwnerBackPath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mCarIdBackIv, mOptions, mAnimateFirstListener);
			}


			if(mPrintsDatas.get(index).isPay()){
				mPayCheckTv.setText(getString(R.string.have_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.black));
				mPreviewBtn.setEnabled(true);
				mPayBtn.setEnabled(false);
				// Shows the level the item was paid with; the radio listener ignores this change
				// because the item is paid, so security keeps its value.
				switch (mPrintsDatas.get(index).getBackCar()) {
				case 1:
					mSecurityRg.check(R.id.car_security_zero_rb);
					break;
				case 2:
					mSecurityRg.check(R.id.car_security_one_rb);
					break;
				case 3:
					mSecurityRg.check(R.id.car_security_two_rb);
					break;

				default:
					break;
				}
			
				
				// Clicks on the three level buttons are blocked while paid; this relies on the
				// group's first three children being those buttons.
				mSecurityRg.getChildAt(0).setClickable(false);
				mSecurityRg.getChildAt(1).setClickable(false);
				mSecurityRg.getChildAt(2).setClickable(false);
				
				setEditTextFocusable(false);
			}else{
				mPayCheckTv.setText(getString(R.string.did_not_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.red));
				mPreviewBtn.setEnabled(false);
				setEditTextFocusable(true);
			
				// Unpaid items may change level again, which reprices through the radio listener.
				mSecurityRg.getChildAt(0).setClickable(true);
				mSecurityRg.getChildAt(1).setClickable(true);
				mSecurityRg.getChildAt(2).setClickable(true);
			}
			break;
		// Position 3: only the client name, a valuation price and the vehicle photo are shown,
		// with no breakdown.
		case 3:
			mDelegateNameLabTv.setText("委托方");
			mDelegatePhoneLabTv.setText("买主电话");
			mFeeLabTv.setText("评估价格");
			mDelegateNameEt.setText(mPrintsDatas.get(index).getBuyerName());
			mRemarkEt.setText(mPrintsDatas.get(index).getRemark());
			// This fires setData, which takes its flat 50 path for position 3 and sets the pay
			// button from that total; the lines below then replace the shown total with the item's
			// paid or insure fee.
			mFeeEt.setText(mPrintsDatas.get(index).getMargin());
			
			mDelegateNameLl.setVisibility(View.VISIBLE);
			mDelegateNameLine.setVisibility(View.VISIBLE);
			mDelegatePhoneLl.setVisibility(View.GONE);
			
			mSecurity_Ll.setVisibility(View.GONE);
			mSecurityLine.setVisibility(View.GONE);
			mDelegatePhoneLine.setVisibility(View.GONE);
			mFeeLl.setVisibility(View.VISIBLE);
			mFeeLine.setVisibility(View.VISIBLE);
			mVehicleLl.setVisibility(View.VISIBLE);
			mVehicleLine.setVisibility(View.VISIBLE);
			mCarIdPosLl.setVisibility(View.GONE);
			mCarIdPosLine.setVisibility(View.GONE);
			mCarIdBackLl.setVisibility(View.GONE);
			mCarIdBackLine.setVisibility(View.GONE);
			mPayFeeDetailTv.setVisibility(View.GONE);
			showRightTipsIcon(mDelegateNameEt, false);
			showRightTipsIcon(mFeeEt, false);
			mVehicleStar.setVisibility(View.GONE);
			if(mPrintsDatas.get(index).getvLicensePath().indexOf(Utils.CONSTANT) != -1){
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath() + "!72",
						mVehicleIv, mOptions, mAnimateFirstListener);
			}else{
				mImageLoader.displayImage(mPrintsDatas.get(index).getvLicensePath().replace(IMAGE_FORMAT, IMAGE_PARAM),
						mVehicleIv, mOptions, mAnimateFirstListener);
			}

			if(mPrintsDatas.get(index).isPay()){
				mPayCheckTv.setText(getString(R.string.have_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.black));
				mPayFeeTv.setText(mPrintsDatas.get(index).getPayFee());
				mPreviewBtn.setEnabled(true);
				mPayBtn.setEnabled(false);
				setEditTextFocusable(false);
			}else{
				mPayCheckTv.setText(getString(R.string.did_not_pay));
				mPayCheckTv.setTextColor(getResources().getColor(R.color.red));
				mPayFeeTv.setText(mPrintsDatas.get(index).getInsureFee());
				mPreviewBtn.setEnabled(false);
				setEditTextFocusable(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Image views open the full, unaltered path in ImageShow; an item with no path for
            // that slot does nothing.
            case R.id.prints_carid_back_iv://点击查看图片
                if (!TextUtils.isEmpty(mPrintsDatas.get(index).getOwnerBackPath())) {
                    Intent intent = new Intent(this, ImageShow.class);
                    intent.putExtra("url", mPrintsDatas.get(index).getOwnerBackPath());
                    startActivity(intent);
                }
                break;
            // clickindex is set after the dialog call, but the dialog and the picker answer later,
            // so it is already in place when any upload result arrives.
            case R.id.prints_carid_back_modific_btn://上传证件背面图片
                showSelectPhotoDialog();
                clickindex = 3;
                break;
            case R.id.prints_carid_pos_iv:
                if (!TextUtils.isEmpty(mPrintsDatas.get(index).getOwnerPosPath())) {
                    Intent intent = new Intent(this, ImageShow.class);
                    intent.putExtra("url", mPrintsDatas.get(index).getOwnerPosPath());
                    startActivity(intent);
                }
                break;
            case R.id.prints_carid_pos_modific_btn://上传证件正面图片
                showSelectPhotoDialog();
                clickindex = 2;
                break;
            // Closes the keyboard before validation and the payment dialog.
            case R.id.prints_pay_btn:
                Utils.closeEditer(this);
                isFinish();
                break;
            // Preview opens RechargeActivity with "path" 1 and the selected item's preview, QR
            // code and print URLs, and does not wait for a result.
            case R.id.prints_preview_btn:
        		//判断网络连接：
        		if(!Utils.CheckNetworkConnection(context)){
        			Utils.showToast(context, R.string.networkerror);
        		}else{
        			Intent intentaaa = new Intent(this, RechargeActivity.class);
        			intentaaa.putExtra("car_plate", mCarPlate);
        			intentaaa.putExtra("order_numbre_info", mOrderNumber);
        			intentaaa.putExtra("payurl", mPrintsDatas.get(index).getPreUrl());
        			intentaaa.putExtra("qrurl", mPrintsDatas.get(index).getQrcodeUrl());
        			intentaaa.putExtra("printurl", mPrintsDatas.get(index).getPrintUrl());
        			intentaaa.putExtra("path", 1);
        			intentaaa.putExtra("index", index);
        			intentaaa.putExtra(ORDER_CAR_ID, mOrderCarId);
        			startActivity(intentaaa);
        		}        
                break;
            // Recharge opens the same screen with "path" 0 and the URL from the intent, started
            // for a result so the balance is fetched again when it returns.
            case R.id.prints_recharge_tv:
            	//判断网络连接：
        		if(!Utils.CheckNetworkConnection(context)){
        			Utils.showToast(context, R.string.networkerror);
        		}else{
        			Intent intent1 = new Intent(this, RechargeActivity.class);
        			intent1.putExtra("car_plate", mCarPlate);
        			intent1.putExtra("order_numbre_info", mOrderNumber);
        			intent1.putExtra("payurl", mPayUrl);
        			intent1.putExtra("path", 0);
        			intent1.putExtra("index", index);
        			intent1.putExtra(ORDER_CAR_ID, mOrderCarId);
        			startActivityForResult(intent1, REQUEST_CODE_RECHARGE);
        		}               
                break;
            case R.id.prints_vehicle_iv://点击查看车辆证件图片
                if (!TextUtils.isEmpty(mPrintsDatas.get(index).getvLicensePath())) {
                    Intent intent = new Intent(this, ImageShow.class);
                    intent.putExtra("url", mPrintsDatas.get(index).getvLicensePath());
                    startActivity(intent);
                }
                break;
            case R.id.prints_vehicle_modific_btn://上传车辆证件图片
              showSelectPhotoDialog();
                clickindex = 1;
                break;
            default:
                break;
        }
    }
	/**
	 * 弹出从哪里获取照片的对话框
	 */
	private void showSelectPhotoDialog() {
		/** 判断存储卡是否可用，存储照片文件 */
		if (!BitmapToolkit.sdAvailable()) {
			Utils.showToast(context, R.string.sd_unfind, true);
		}
		/** 判断SD卡空间是否已满 */
		else if (BitmapToolkit.isSdFullStorage()) {
			Utils.showToast(context, R.string.sd_full_storage, true);
		}else{
			// Reached only when storage is present and has space, which both sources need because
			// each photo is compressed into BitmapToolkit.DIR_PHOTO before upload.
			Utils.showAlertDialog(context, R.string.select, R.array.photo_entries, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Entry 0 of photo_entries opens CameraActivity, which returns the saved file
					// under the "path" extra; any other entry opens the system picker for images.
					if (which == 0) {
						// 相机获取
						Intent mIntent = new Intent();
						mIntent.setClass(PrintsActivity.this, CameraActivity.class);
						startActivityForResult(mIntent, REQUEST_CODE_CAMERA);
					} else {
						// 相册获取
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_CODE_ALBUM);
					}
				}
			});
		}
	}
	
	
	/**
	 * 拍照或从相册选择结果处理方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped for all three requests, recharge included, so the balance
		// is fetched again only on RESULT_OK.
		if (resultCode != RESULT_OK)
			return;
		/** 文件 */
		File file = null;
		/** 地址 */
		String path = "";

		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			// 拍照处理
			if (data == null)
				return;
			path = data.getStringExtra("path");
			file = new File(path);
			if (file.exists() && file.isFile()) {
				/** 压缩原文件 */
				String name = System.currentTimeMillis() + "";
				// The compressed copy is named by the current time in milliseconds.
				File name_s = new File(BitmapToolkit.DIR_PHOTO, name);

				// 对照片进行压缩
				BitmapToolkit.compressImgFile(file.getAbsolutePath(), name_s.getAbsolutePath());

				if(name_s.exists() && name_s.isFile()){
					String image = name_s.getAbsolutePath();
					/**如果上次上传操作还没执行完成，则不可以再次执行*/
					if (mSingleUploadImageTask == null || mSingleUploadImageTask.isCancelled()
							|| mSingleUploadImageTask.getStatus() == AsyncTask.Status.FINISHED) {
						// A photo taken while an upload is still running is not uploaded.
						mSingleUploadImageTask = new SingleUploadImageTask(context, image,
						new SingleUploadImageTask.ISingleUploadImageListener(){
							
							@Override
							public void onResult(boolean success,
									String filename, String message) {
								if (success) {
									// On success the returned filename is written into every item
									// that shows this slot: the vehicle photo into every item
									// except position 0, and the front and back photos into every
									// item except positions 0 and 3, matching the layouts in
									// initType.
									if(clickindex==1){

										for (int i = 0; i < mPrintsDatas.size(); i++) {
											if(i != 0){
												mPrintsDatas.get(i).setvLicensePath(filename);

											}	
										}
										if(filename.indexOf(Utils.CONSTANT) != -1){
											mImageLoader.displayImage(filename + "!72",
													mVehicleIv, mOptions, mAnimateFirstListener);
										}else{
											mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
													mVehicleIv, mOptions, mAnimateFirstListener);
										}   
										// Hides the missing-photo marker for this slot, since the
										// selected item now has a path.
										mVehicleStar.setVisibility(View.GONE);
									}else if(clickindex==2){

										for (int i = 0; i < mPrintsDatas.size(); i++) {
											if(i != 0 && i !=3){
												mPrintsDatas.get(i).setOwnerPosPath(filename);
											}	
										}
										if(filename.indexOf(Utils.CONSTANT) != -1){
											mImageLoader.displayImage(filename + "!72",
													mCarIdPosIv, mOptions, mAnimateFirstListener);
										}else{
											mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
													mCarIdPosIv, mOptions, mAnimateFirstListener);
										} 
										mPosStar.setVisibility(View.GONE);
									}else if(clickindex==3){
										for (int i = 0; i < mPrintsDatas.size(); i++) {
											if(i != 0 && i !=3){
												mPrintsDatas.get(i).setOwnerBackPath(filename);
											}	
										}
										if(filename.indexOf(Utils.CONSTANT) != -1){
											mImageLoader.displayImage(filename + "!72",
													mCarIdBackIv, mOptions, mAnimateFirstListener);
										}else{
											mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
													mCarIdBackIv, mOptions, mAnimateFirstListener);
										}
										mBackStar.setVisibility(View.GONE);
									}

								}
								else{
									Utils.showToast(PrintsActivity.this.context, message);
								}		
							}
						});
						
						mSingleUploadImageTask.executeOnExecutor(Executors.newCachedThreadPool());
					}
					// The camera's own file is deleted once the compressed copy exists, whether or
					// not an upload was started.
					file.delete();

				}else{
					// Shown when compression produced no file.
					Utils.showToast(context, R.string.camera_failed, true);
				}

			}
			break;
		case REQUEST_CODE_ALBUM:
			// 相册获取
			if (data == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}

			Uri mImageCaptureUri = data.getData();

			if (mImageCaptureUri == null) {
				Utils.showToast(context, R.string.select_photo_from_album_failed, false);
				return;
			}

			// Content URIs from the gallery3d provider are turned away with a message before any
			// decoding.
			if (mImageCaptureUri.toString().startsWith("content://com.google.android.gallery3d")) {
				// 无法获取picasa图片
				Utils.showToast(context, R.string.can_not_get_picasa_image, false);
				return;
			}

			String name = System.currentTimeMillis() + "";
			File name_s = new File(BitmapToolkit.DIR_PHOTO, name);

			// The decoded bitmap comes wrapped in a WeakReference; when it is null nothing is
			// written, and the existence check below reports the failure.
			WeakReference<Bitmap> bitmap = BitmapToolkit.GetBitMap(context, mImageCaptureUri);
			
			
			if (bitmap != null) {
				BitmapToolkit.compressBitmapToFile(bitmap, name_s.getAbsolutePath());

			}

			String image = "";

			// Only a compressed file that actually exists is uploaded.
			if(name_s.exists() && name_s.isFile()){
				image = name_s.getAbsolutePath();			
			}else{
				Utils.showToast(context, R.string.select_photo_from_album_failed, true);
				return;
			}

			/**如果上次上传操作还没执行完成，则不可以再次执行*/
			if (mSingleUploadImageTask == null || mSingleUploadImageTask.isCancelled()
					|| mSingleUploadImageTask.getStatus() == AsyncTask.Status.FINISHED) {
				// Same single-task rule and slot handling as for camera photos.
				mSingleUploadImageTask = new SingleUploadImageTask(context, image, 
				new SingleUploadImageTask.ISingleUploadImageListener(){
					@Override
					public void onResult(boolean success,
							String filename, String message) {
						if (success) {
							if(clickindex==1){// 图片上传完成之后改变图片地址 并且加载图片
								

								for (int i = 0; i < mPrintsDatas.size(); i++) {
									if(i != 0){
										mPrintsDatas.get(i).setvLicensePath(filename);
									}	
								}
								if(filename.indexOf(Utils.CONSTANT) != -1){
									mImageLoader.displayImage(filename + "!72",
											mVehicleIv, mOptions, mAnimateFirstListener);
								}else{
									mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
											mVehicleIv, mOptions, mAnimateFirstListener);
								}  
								mVehicleStar.setVisibility(View.GONE);
							}else if(clickindex==2){

								for (int i = 0; i < mPrintsDatas.size(); i++) {
									if(i != 0 && i !=3){
										mPrintsDatas.get(i).setOwnerPosPath(filename);
									}	
								}
								if(filename.indexOf(Utils.CONSTANT) != -1){
									mImageLoader.displayImage(filename + "!72",
											mCarIdPosIv, mOptions, mAnimateFirstListener);
								}else{
									mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
											mCarIdPosIv, mOptions, mAnimateFirstListener);
								} 
								mPosStar.setVisibility(View.GONE);
							}else if(clickindex==3){


								for (int i = 0; i < mPrintsDatas.size(); i++) {
									if(i != 0 && i !=3){
										mPrintsDatas.get(i).setOwnerBackPath(filename);
									}	
								}
								if(filename.indexOf(Utils.CONSTANT) != -1){
									mImageLoader.displayImage(filename + "!72",
											mCarIdBackIv, mOptions, mAnimateFirstListener);
								}else{
									mImageLoader.displayImage(filename.replace(IMAGE_FORMAT, IMAGE_PARAM),
											mCarIdBackIv, mOptions, mAnimateFirstListener);
								}  
								mBackStar.setVisibility(View.GONE);
							}
						}else{
							Utils.showToast(PrintsActivity.this.context, message);
						}
					}
				});
				mSingleUploadImageTask.executeOnExecutor(Executors.newCachedThreadPool());

			}
			break;
		case REQUEST_CODE_RECHARGE:
			// 从充值页面返回之后更新余额
			if (mGetDeptBalanceTask == null || mGetDeptBalanceTask.isCancelled()
					|| mGetDeptBalanceTask.getStatus() == AsyncTask.Status.FINISHED) {
				// Fetches the current balance after a recharge; on success the text is updated and
				// initType runs again so the pay button is checked against the new amount.
				mGetDeptBalanceTask = new GetDeptBalanceTask(context, new GetDeptBalanceTask.GetDeptBalanceListener(){
					
					@Override
					public void onResult(boolean success, StoresAmountModel model, String respMsg) {
						if(success){
							mBalance = model.getAvailableBalance();
							mBalanceTv.setText(String.format(getString(R.string.balance), mBalance + ""));
							initType(index);
						}
						else{
							Utils.showToast(PrintsActivity.this.context, respMsg);
						}
					}
				});
				mGetDeptBalanceTask.executeOnExecutor(Executors.newCachedThreadPool());


			}
			break;

		default:
			break;
		}



	}
	
	
	/**
	 * Copies one text field into the selected item after each edit: 1 is the buyer name, 2 the
	 * buyer phone, 3 the remark, each trimmed; any other value does nothing. Because it writes
	 * into the item at index, the setText calls in initType also trigger it with the values just
	 * loaded.
	 */
	private class EditChangedListener implements TextWatcher {

		private int item;

		public EditChangedListener(int item) {
			this.item = item;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Editing a field also clears the error icon isFinish may have placed on it.
			if(item == 1){
				showRightTipsIcon(mDelegateNameEt, false);
				mPrintsDatas.get(index).setBuyerName(s.toString().trim());
			
			}else if(item == 2){
				showRightTipsIcon(mDelegatePhoneEt, false);
				mPrintsDatas.get(index).setBuyerPhone(s.toString().trim());
			}else if(item == 3){
				showRightTipsIcon(mRemarkEt, false);
				mPrintsDatas.get(index).setRemark(s.toString().trim());
			}
		}

	}
	/**
	 * Checks the fields the selected position needs, marks each missing one and shows a single
	 * toast; only a complete form reaches the confirmation dialog. The values are captured here as
	 * final locals for the dialog callback.
	 */
	private void isFinish() {
        String prompt = getString(R.string.star_not_null);

        final String delegateName=mDelegateNameEt.getText().toString().trim();
        final String delegatePhone=mDelegatePhoneEt.getText().toString().trim();
        final String fee=mFeeEt.getText().toString().trim();
        // The remark comes from the model, which the remark watcher keeps in step with the field.
        final String remark=mPrintsDatas.get(index).getRemark();
        final String vLicensePath=mPrintsDatas.get(index).getvLicensePath();
        final String ownerPosPath=mPrintsDatas.get(index).getOwnerPosPath();
        final String ownerBackPath=mPrintsDatas.get(index).getOwnerBackPath();
        // The amount sent is the text of mPayFeeTv as setData or initType last set it.
        final String pay=mPayFeeTv.getText().toString().trim();
        // Payment type keys by position: 0 "payShow", 1 "ten", 2 "carBack", 3 "fince"; any other
        // index leaves the previous value.
        if (index == 0) {
			paytype="payShow";
		}else if(index == 1){
			paytype="ten";
		}else if(index == 2){
			paytype="carBack";
		}else if(index == 3){
			paytype="fince";
		}
        boolean is = false; 
        // A name is required for positions 1 to 3.
        if (TextUtils.isEmpty(delegateName) && (index == 1||index == 2||index==3)) {
			showRightTipsIcon(mDelegateNameEt, true);
			is = true;
		}
        // A phone is required for positions 1 and 2. A filled number that fails Utils.isTelephone
        // switches the toast to the correct_phone message, which is then shown even if other
        // fields are also missing.
        if (!TextUtils.isEmpty(delegatePhone)&& (index == 1||index == 2)) {
        	if (!Utils.isTelephone(delegatePhone)) {
    			showRightTipsIcon(mDelegatePhoneEt, true);
    			is = true;
    			prompt = getString(R.string.correct_phone);
    		}
		}else if(index == 1||index == 2){
			showRightTipsIcon(mDelegatePhoneEt, true);
			is = true;
		}
        // The fee entry is required for positions 1 to 3.
        if (TextUtils.isEmpty(fee) && (index ==1||index == 2||index==3)) {
			showRightTipsIcon(mFeeEt, true);
			is = true;
		}
        // The vehicle photo is required for positions 1 to 3, the front and back photos only for 1
        // and 2, in line with the slots that initType shows.
        if (TextUtils.isEmpty(vLicensePath)&& (index ==1||index == 2||index==3)) {
			mVehicleStar.setVisibility(View.VISIBLE);
			is = true;
		}
        if (TextUtils.isEmpty(ownerPosPath)&& (index==1||index == 2)) {
			mPosStar.setVisibility(View.VISIBLE);
			is = true;
		}
        if (TextUtils.isEmpty(ownerBackPath)&& (index ==1|| index == 2)) {
			mBackStar.setVisibility(View.VISIBLE);
			is = true;
		}
        // One toast covers every failure; the error icons and stars show which fields need
        // attention.
        if (is) {
            Utils.showToast(context, prompt);
            return;
        }
        // The dialog's confirm button starts the payment; nothing is sent until it is pressed.
        Utils.showTestCustomMessageDialog(context, getString(R.string.prompt), "是否支付该检测报告费用？", "立即支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirm tap while a payment is still running does nothing.
                if (mPrintPayTask == null
                        || mPrintPayTask.isCancelled()
                        || mPrintPayTask.getStatus() == AsyncTask.Status.FINISHED) {
					
					// security is read when the task is built, so the level sent is the one
					// selected at confirm time.
					mPrintPayTask = new PrintPayTask(context, paytype ,""+mOrderCarId,
							delegateName, delegatePhone, fee, remark,vLicensePath,
							ownerPosPath, ownerBackPath, pay,security,
							new PrintPayTask.IPrintPayListener() {

						@Override
						public void onResult(boolean success, double balance, String message) {
							// On success the item is marked paid with the amount and level sent,
							// the balance is taken from the response, and initType re-lays out the
							// form as read only.
							if (success) {
								Utils.showToast(context, message);
								mPrintsDatas.get(index).setPay(true);
								mPrintsDatas.get(index).setPayFee(pay);
								mPrintsDatas.get(index).setBackCar(security);
								mBalance = balance;
								mBalanceTv.setText(String.format(getString(R.string.balance), mBalance + ""));
								initType(index);
							}
							else {
								Utils.showToast(context, message);
							}
						}
					});
		            mPrintPayTask.executeOnExecutor(Executors.newCachedThreadPool());
                }

            }
        }, true, true);
    }
	/**
	 * Locks or unlocks the form: false makes the four text fields unfocusable and disables the
	 * three photo replace buttons. The photo image views keep their click listeners, so a paid
	 * item's photos can still be opened.
	 */
	private void setEditTextFocusable (boolean isFocus) {
		mRemarkEt.setFocusableInTouchMode(isFocus);//可以编辑
		mRemarkEt.setFocusable(isFocus);
		
		mDelegateNameEt.setFocusableInTouchMode(isFocus);//可以编辑
		mDelegateNameEt.setFocusable(isFocus);
		
		mDelegatePhoneEt.setFocusableInTouchMode(isFocus);//可以编辑
		mDelegatePhoneEt.setFocusable(isFocus);

		mFeeEt.setFocusableInTouchMode(isFocus);//可以编辑
		mFeeEt.setFocusable(isFocus);
		
		
		mVehicleModiBtn.setEnabled(isFocus);
		mCarIdPosBtn.setEnabled(isFocus);
		mCarIdBackBtn.setEnabled(isFocus);
	
		

	}

	 /**
	  * Fades an image in over 500 ms the first time its URI loads, and only when a bitmap arrived.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        /**
	         * Static, so every instance shares it for the life of the process; entries are never
	         * removed, so a URI shown once appears later without the fade.
	         */
	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	            }
	        }
	    }
	 
	
}
