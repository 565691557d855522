/*
 * Base for the app's activities: it registers each one with CloseActivityClass on create and
 * supplies the shared intent-extra keys, change tracking through isChange, and helpers for string
 * arrays and selection dialogs. When status is nonzero, fields with empty values are marked as
 * required by a red star icon or a red hint; when status is 0 they show the plain look. onDestroy
 * swaps in an empty layout and requests garbage collection.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.listener.DialogItemClickListener;
import cn.melrivio.fyc.model.BaseInfo;
import cn.melrivio.fyc.util.CloseActivityClass;
import cn.melrivio.fyc.util.Utils;

public class BaseActivity extends Activity {

	public static final String EXTRA_IS_SUBMITTED = "is_submitted";
	public static final String EXTRA_FROM_SUBMITTED = "from_submitted";
	public static final String EXTRA_FROM_DRAFT = "from_draft";
	public static final String EXTRA_DETECTION_RESULT = "detection_result";
	public static final String EXTRA_DETECTION_ITEM_RESULT = "detection_item_result";
	public static final String EXTRA_DETECTION_AREADY_EXIST = "already_exist_result";
	public static final String EXTRA_CAR_PLATE = "car_plate";
	public static final String EXTRA_CAR_VIN = "car_vin";
    public static final String EXTRA_ORDER_EXIST = "order_exist";
	public static final String APPLIBRARY = "applibrary";
    public static final String ORDER_SYSTEM_CAP = "order_system_cap";
	public static final String SHARED_ADMIN = "DetectionAdmin";
	public static final String ACTION_DELETE = "delete";
	public static final String EXTRA_INFO_NUMBER = "info_number";
	public static final String EXTRA_OWNERS_NAME = "owners_name";
	public static final String EXTRA_OWNERS_CARID = "owners_carid";
	public static final String EXTRA_OWNERS_NUMBER = "owners_number";
	public static final String EXTRA_STATUS = "status";
	/**
	 * The activity itself, used as the Context by the helpers here and by subclasses.
	 */
	public Context context = this;
	/**
	 * Subclasses set this when the user edits data; isChanged and setChanged read and write it.
	 */
	public boolean isChange = false;
	/**
	 * When nonzero, shouldShowTipsIcon and shouldShowHintColor mark empty values as required.
	 */
	public int status = 0;
	public String mCarVin = "";
	public String mInfoNumber = "";
	public String mOwnersName = "";
	public String mOwnersCarId = "";
	public String mOwnersNumber = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the CloseActivityClass singleton.
		CloseActivityClass.getInstance().addActivity(this);
	}
	

	protected void onPause() {
		super.onPause();
	}

	
	protected void onResume() {
		super.onResume();
	}

	public String[] getStrArr(int resId) {
		return getResources().getStringArray(resId);
	}

	public String getArrDefStr(int resId, int position) {
		return Utils.getArrDefStr(context, resId, position);
	}

	public void showSelectDialog(View view, String title, int valuesId) {
		showSelectDialog(view, title, valuesId, null);
	}
	
	/**
	 * Passes the target view and values array id to DialogItemClickListener; the three-argument
	 * overload passes a null listener.
	 */
	public void showSelectDialog(View view, String title, int valuesId, DialogItemClickListener.IItemClickListener itemClickListener) {
		Utils.showAlertDialog(context, title, valuesId, new DialogItemClickListener(context, view, valuesId, itemClickListener));
	}
	
	public boolean isChanged() {
		return isChange;
	}

	public void setChanged(boolean changed) {
		isChange = changed;
	}	

	@SuppressLint("NewApi")
	public void showTipsIcon(View targetView, boolean isNeed) {
		// EditText extends TextView, so any matching view takes the TextView branch. Left drawable
		// is the star when isNeed is true, otherwise the no-star icon.
		if(targetView instanceof EditText || targetView instanceof TextView) {
			if(targetView instanceof TextView) {
				if(isNeed) {
					((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_star, 0, 0, 0);
				} else {
					((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_star_no, 0, 0, 0);
				}
			} else {
				if(isNeed) {
					((EditText)targetView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_star, 0, 0, 0);
				} else {
					((EditText)targetView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_star_no, 0, 0, 0);
				}
			}
		}
	}
	@SuppressLint("NewApi")
	public void showRightTipsIcon(View targetView, boolean isNeed) {
		if(targetView instanceof EditText || targetView instanceof TextView) {
			if(targetView instanceof TextView) {
				if(isNeed) {
					((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.read_star, 0);
				} else {
					((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.read_star_no, 0);
				}
			} else {
				if(isNeed) {
					((EditText)targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.read_star, 0);
				} else {
					((EditText)targetView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.read_star_no, 0);
				}
			}
		}
	}
	
	/**
	 * Returns true and shows the star when status is nonzero and the value is null or empty. For
	 * example, status 1 with "" gives true; status 0 always gives false with no star.
	 */
	public boolean shouldShowTipsIcon(BaseInfo info, View view) {
		if(status != 0 && TextUtils.isEmpty(info.getStrValue())) {
			showTipsIcon(view, true);
			return true;
		}
		showTipsIcon(view, false);
		return false;
	}
	
	/**
	 * Same test as shouldShowTipsIcon, but marks the field with a red hint color instead of grey.
	 */
	public boolean shouldShowHintColor(BaseInfo info, View view) {
		if(status != 0 && TextUtils.isEmpty(info.getStrValue())) {
			showHint(view, true);
			return true;
		}
		showHint(view, false);
		return false;
	}
	
	public void showHint(View targetView, boolean isNeed) {
		if(targetView instanceof EditText || targetView instanceof TextView) {
			if(targetView instanceof TextView) {
				if(isNeed) {
					((TextView)targetView).setHintTextColor(Color.RED);
				} else {
					((TextView)targetView).setHintTextColor(Color.GRAY);
				}
			} else {
				if(isNeed) {
					((EditText)targetView).setHighlightColor(Color.RED);
				} else {
					((EditText)targetView).setHighlightColor(Color.GRAY);
				}
			}
		}
	}
	
	
	/**
	 * Ignores info, always sets btn_bg and returns false.
	 */
	public boolean changeBackground(BaseInfo info, View view) {	
			view.setBackgroundResource(R.drawable.btn_bg);
			return false;
	}
	
	public boolean isTablet() {
		// Keeps only the screen-size bits of screenLayout; large and xlarge both count as a
		// tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in an empty layout after super.onDestroy, then asks the runtime for garbage
		// collection, which is only a hint.
		setContentView(R.layout.view_null);
		Runtime.getRuntime().gc();
	}
	
}
