/*
 * Static helpers used across the app's screens: network and device queries, toasts, dialogs,
 * keyboard and view handling, string, number and date conversions, small files, and default
 * inspection progress. The dialog methods all go through createDialog, which builds a
 * CustomDialog, and the ones taking OnDialogDismissListener pass it through wrap first.
 * getComplete and getCompleteNum build the per-section progress for a form with no draft, keyed 1
 * to 6. deleteTemData clears a form's saved menu choices from ConfigHelper. getDeptJson and
 * setDeptJson read and write the same app-private file by name, and the class holds no state.
 */
package cn.melrivio.fyc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.activity.MenuActivity;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.model.CarType;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.CompleteModel;
import cn.melrivio.fyc.widget.CustomDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 公共工具方法：网络、提示、对话框、键盘、控件背景、十六进制、文件、日期、完成度等。
 */
public final class Utils {

	/** 图片服务器域名：包含它的图片地址用 "!1024"、"!72" 这种后缀取不同尺寸 */
	public static final String CONSTANT = "img.photos.example";

	/** 读数列表中尚未检测的位置 */
	private static final float EMPTY_VALUE = -1f;

	/**
	 * A button callback without the dialog and button arguments; wrap turns it into a
	 * DialogInterface.OnClickListener for createDialog.
	 */
	public interface OnDialogDismissListener {
		void onClick();
	}

	// ---------------------------------------------------------------- 网络、设备

	public static boolean CheckNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case reads as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isOPenGPS(Context context) {
		// Only the GPS provider is checked, so a device that is locating by network alone still
		// gives false.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * IMEI；系统不给（无权限或 Android 10 以上）时用 ANDROID_ID
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceIMEI(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// A null IMEI and an empty one both fall back to ANDROID_ID.
		return TextUtils.isEmpty(imei) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : imei;
	}

	/**
	 * 屏幕尺寸类别：1 小、2 普通、3 大、4 超大
	 */
	public static String getModel() {
		// The mask keeps only the size bits of screenLayout, and 0 comes back when the size is
		// undefined, so the string runs from "0" to "4".
		return String.valueOf(Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
		// An empty array counts as all granted, and the loop stops at the first permission that is
		// not granted.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 外部存储可用空间（MB）
	 */
	public static int getSDFreeSize() {
		// Usable bytes are divided by 1,048,576 and truncated, so 1.9 MB of space reports 1.
		return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
	}

	/**
	 * 升级包下载目录
	 */
	public static File getCacheDir(Context context) {
		// getExternalCacheDir returns null when shared storage is not available, so callers get
		// null in that case.
		return context.getExternalCacheDir();
	}

	/**
	 * Registers a receiver of the app's own broadcasts. From API 33 it is registered as not
	 * exported, so only broadcasts from inside the app reach it.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The RECEIVER_NOT_EXPORTED flag is defined only from API 33; below that the two-argument
		// call is used.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	// ---------------------------------------------------------------- 提示

	public static void showToast(Context context, CharSequence text) {
		// Short duration by default, and every overload ends in the CharSequence, boolean version.
		showToast(context, text, false);
	}

	public static void showToast(Context context, int resId) {
		// The resource id is resolved to text through context before the toast is built.
		showToast(context, context.getString(resId), false);
	}

	public static void showToast(Context context, int resId, boolean longTime) {
		showToast(context, context.getString(resId), longTime);
	}

	public static void showToast(Context context, CharSequence text, boolean longTime) {
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------- 对话框

	/**
	 * 列表单选对话框，点击一项后关闭
	 */
	public static void showAlertDialog(Context context, String title, int itemsId, DialogInterface.OnClickListener listener) {
		// itemsId is a string-array resource, and the listener gets the tapped position in that
		// array as which.
		new AlertDialog.Builder(context).setTitle(title).setItems(itemsId, listener).show();
	}

	public static void showAlertDialog(Context context, int title, int itemsId, DialogInterface.OnClickListener listener) {
		showAlertDialog(context, context.getString(title), itemsId, listener);
	}

	/**
	 * 列表多选对话框，确定按钮交给 okListener
	 */
	public static void showMultipleChoiceAlertDialog(Context context, String title, int itemsId, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener okListener) {
		// checkedItems gives the starting ticks and must be as long as the item array; listener
		// hears each toggle, while okListener runs only on the positive button.
		new AlertDialog.Builder(context).setTitle(title).setMultiChoiceItems(itemsId, checkedItems, listener)
				.setPositiveButton(R.string.ok, okListener).show();
	}

	public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener) {
		// The dialog opens on today's date; Calendar's month is zero-based, the same numbering
		// DatePickerDialog takes and hands back to the listener.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 确定/取消对话框（CustomDialog），按钮点击后对话框关闭
	 */
	public static void showCustomMessageDialog(Context context, String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			boolean cancelable, boolean canceledOnTouchOutside) {
		createDialog(context, title, message, positive, negative, positiveListener, negativeListener, cancelable,
				canceledOnTouchOutside).show();
	}

	/**
	 * 只有一个按钮的 CustomDialog
	 */
	public static void showTestCustomMessageDialog(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener listener, boolean cancelable, boolean canceledOnTouchOutside) {
		showCustomMessageDialog(context, title, message, positive, null, listener, null, cancelable, canceledOnTouchOutside);
	}

	public static void showMessageDialog(Context context, String title, String message, String positive, String negative,
			OnDialogDismissListener positiveListener, OnDialogDismissListener negativeListener) {
		// Both listeners go through wrap, so a null listener reaches the builder as null, and this
		// dialog can be cancelled by back and by touching outside.
		createDialog(context, title, message, positive, negative, wrap(positiveListener), wrap(negativeListener), true, true)
				.show();
	}

	/**
	 * 同 showMessageDialog（用于权限说明、丢弃照片确认等）
	 */
	public static void ShowCustomDialog(Context context, String title, String message, String positive, String negative,
			OnDialogDismissListener positiveListener, OnDialogDismissListener negativeListener) {
		showMessageDialog(context, title, message, positive, negative, positiveListener, negativeListener);
	}

	/**
	 * 一个按钮，不能用返回键取消：只能点按钮关闭（DialogActivity 靠它结束自己）
	 */
	public static void showMessageDialogBack(Context context, String title, String message, String positive,
			OnDialogDismissListener listener) {
		createDialog(context, title, message, positive, null, wrap(listener), null, false, false).show();
	}

	/**
	 * 在 Service 中弹出的一个按钮的对话框（系统悬浮窗，需要 SYSTEM_ALERT_WINDOW 权限），不能取消
	 */
	public static void showMessageDialogService(Context context, String title, String message, String positive,
			OnDialogDismissListener listener) {
		Dialog dialog = createDialog(context, title, message, positive, null, wrap(listener), null, false, false);
		// The window type has to be set before show(). From API 26 an app window drawn over others
		// must use TYPE_APPLICATION_OVERLAY, and older levels take TYPE_SYSTEM_ALERT.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 提示对话框（布局 dialog_custom），确定时先关闭再回调
	 */
	public static void showGetQueryDialog(Context context, String message, final View.OnClickListener listener) {
		// The layout is inflated without a parent, so its root layout_* attributes are not
		// applied, and the AlertDialog gives the frame.
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
		final Dialog dialog = new AlertDialog.Builder(context).setView(layout).create();
		((TextView) layout.findViewById(R.id.alert_dialog_title)).setText(R.string.prompt);
		((TextView) layout.findViewById(R.id.dialog_message_tv)).setText(message);
		// Cancel only dismisses, and listener is not called.
		layout.findViewById(R.id.dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.dialog_determine_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first lets the callback open another dialog or finish the activity
				// after this one is gone; listener must be non-null, or the confirm tap throws.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		dialog.show();
	}

	/**
	 * Every CustomDialog here is built in this one place. Title, message and both buttons are set
	 * in one chain, then the two cancel flags. The dialog is returned unshown, so a caller can
	 * change its window first, as showMessageDialogService does.
	 */
	private static Dialog createDialog(Context context, String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			boolean cancelable, boolean canceledOnTouchOutside) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context, false);
		builder.setTitle(title).setMessage(message).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener);
		builder.setCancelable(cancelable);
		builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return builder.create();
	}

	private static DialogInterface.OnClickListener wrap(final OnDialogDismissListener listener) {
		// A null listener stays null rather than becoming an empty callback, so the builder sees
		// the same null as the overloads that pass none.
		if (listener == null) {
			return null;
		}
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick();
			}
		};
	}

	// ---------------------------------------------------------------- 键盘、控件

	public static void HideKeyboard(Context context, View view) {
		// The window token of view picks the window whose keyboard is hidden, and flag 0 adds no
		// conditions.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 隐藏当前 Activity 焦点控件的软键盘
	 */
	public static void closeEditer(Context context) {
		// context must be an Activity or the cast throws; when nothing has focus, nothing is
		// hidden.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			HideKeyboard(context, view);
		}
	}

	/**
	 * 禁用所有子控件（含子孙）
	 */
	public static void disableSubControls(ViewGroup group) {
		// The group itself stays enabled. Nested groups are walked depth first, and each nested
		// group is disabled before its own children.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(false);
			if (child instanceof ViewGroup) {
				disableSubControls((ViewGroup) child);
			}
		}
	}

	/**
	 * 给带 @ViewById 注解的字段赋值 findViewById(value)
	 */
	public static void autoInjectAllField(Activity activity) {
		// getDeclaredFields covers only fields declared on the activity's own class, not inherited
		// ones. The call has to come after the layout is set, since findViewById finds only views
		// already in it.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewById viewById = field.getAnnotation(ViewById.class);
			if (viewById != null) {
				field.setAccessible(true);
				try {
					// getAnnotation sees the annotation only if it is retained at runtime. A field
					// whose type cannot hold the found view throws IllegalArgumentException, which
					// is not caught here.
					field.set(activity, activity.findViewById(viewById.value()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 状态栏占位控件的高度设为系统状态栏高度
	 */
	public static int getStatusBarHeight(Context context, View statusbar) {
		// The height is looked up by name among the platform's own dimen resources; when it is not
		// found, resId is 0 and the view is set to height 0.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
		// statusbar must already have layout params, for example from being inflated inside a
		// parent, or params is null.
		ViewGroup.LayoutParams params = statusbar.getLayoutParams();
		params.height = height;
		statusbar.setLayoutParams(params);
		return height;
	}

	/**
	 * 解码图片资源；lowMemory 时用 RGB_565（无透明度，占一半内存），用于大张不透明背景图
	 */
	public static Bitmap getResourcesBitmap(Context context, int resId, boolean lowMemory) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// ARGB_8888 keeps 4 bytes a pixel and RGB_565 keeps 2, so a 1080x1920 image takes about
		// 8.3 MB against 4.1 MB. decodeResource returns null when it cannot decode.
		opts.inPreferredConfig = lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}

	/**
	 * 以自己解码的图片作背景（不走资源缓存），配合 unbindDrawables 释放
	 */
	public static void setBackground(View view, Context context, int resId, boolean lowMemory) {
		// A new bitmap is decoded on every call, so each view holds its own copy until
		// unbindDrawables drops the reference.
		view.setBackground(new BitmapDrawable(context.getResources(), getResourcesBitmap(context, resId, lowMemory)));
	}

	/**
	 * 去掉控件背景，让背景图可以被回收
	 */
	public static void unbindDrawables(View view) {
		view.setBackground(null);
	}

	// ---------------------------------------------------------------- 字符串、数值、日期

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking turns the byte into 0..255 with two uppercase digits each, so -1 prints as
			// "FF" and 10 as "0A"; an empty array gives "".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		// Two characters make one byte, so an odd last character is ignored. "0aFF" gives {10,
		// -1}, since the cast wraps 255 to -1, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static boolean isTelephone(String phone) {
		// matches needs the whole string: 11 digits, a leading 1 and a second digit from 3 to 9,
		// so spaces or any prefix fail.
		return phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 身份证号：15 位数字，或 18 位且校验位正确
	 */
	public static boolean isIdCard(String id) {
		// Fifteen digits pass with no check digit to verify.
		if (id.matches("\\d{15}")) {
			return true;
		}
		// Past this point the id is exactly 17 digits followed by a digit or X in either case.
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the products are summed.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		// The sum mod 11 indexes the lookup string: remainder 0 needs '1', 2 needs 'X' and 3 needs
		// '9'. Uppercasing lets a trailing 'x' match.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/**
	 * 去掉 HTML 标记，转成纯文本
	 */
	@SuppressWarnings("deprecation")
	public static String formatHtml(String html) {
		// Entities are decoded as well as tags removed, so "&amp;" becomes "&".
		return Html.fromHtml(html).toString();
	}

	public static boolean IsLocalFilePath(String path) {
		// Any path starting with "/" counts as local; a URL, a relative path, null and "" do not.
		return !TextUtils.isEmpty(path) && path.startsWith("/");
	}

	public static float CalcFloatTwodDecimal(float value) {
		// The value is scaled by 100, rounded half up to an int and scaled back: 2.567 gives
		// 256.7, then 257, then 2.57.
		return Math.round(value * 100) / 100f;
	}

	/**
	 * 去掉数字末尾多余的 0，如 "12.0" → "12"；空串原样返回
	 */
	public static String getFloat(String value) {
		// null and "" come back unchanged. BigDecimal then drops trailing zeros, so "12.50" gives
		// "12.5", and "100" stays "100" because toPlainString avoids "1E+2". A non-number throws
		// NumberFormatException.
		return TextUtils.isEmpty(value) ? value : new BigDecimal(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * 已检测的读数个数（-1 为未检测）
	 */
	public static int checkListCout(ArrayList<Float> values) {
		int count = 0;
		for (Float value : values) {
			// Unboxing compares numerically with -1f, and a null element throws
			// NullPointerException.
			if (value != EMPTY_VALUE) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 第一个未检测（-1）读数的位置
	 */
	public static int findListErrPosition(ArrayList<Float> values) {
		// indexOf boxes -1f and matches with Float.equals, and it returns -1 when every reading is
		// taken.
		return values.indexOf(EMPTY_VALUE);
	}

	/**
	 * "value" 不为空（忽略空格和 "-" 占位）的行数
	 */
	public static int checkNotNullListCout(List<Map<String, String>> datas) {
		int count = 0;
		for (Map<String, String> item : datas) {
			// Each map must hold "value". After trimming and removing every "-", the values "-", "
			// - " and "--" all count as empty, while "12-3" counts.
			if (!TextUtils.isEmpty(item.get("value").trim().replace("-", ""))) {
				count++;
			}
		}
		return count;
	}

	public static String GetFullTime(long time) {
		// The format uses the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd" → 毫秒；格式不对时返回当前时间
	 */
	public static long dataOne(String date) {
		try {
			// Parsing is lenient by default: a leading date is read and trailing text ignored, and
			// an out-of-range month rolls into the next year instead of failing. Only text that
			// cannot be parsed falls back to now.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * 从初次登记时间到今天的车龄，如 "3年2个月"
	 */
	public static String getStandardDate(long time) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		// The month fields are zero-based, but that cancels out in the difference.
		int months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		// A month not yet complete is not counted. Registered on day 20, and today day 10 of the
		// month 38 months later, gives 37, which shows as "3年1个月".
		if (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		// A time in the future would give a negative count and shows as "0年0个月" instead.
		months = Math.max(months, 0);
		return months / 12 + "年" + months % 12 + "个月";
	}

	public static String getArrDefStr(Context context, int resId, int position) {
		// A position outside the array throws ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(resId)[position];
	}

	// ---------------------------------------------------------------- 文件

	public static void deleteFile(String path) {
		// The result of delete is dropped, so a missing file or a failed delete passes silently.
		new File(path).delete();
	}

	public static String LoadFileToBase64String(String path) {
		return UploadSinglePhoto.getBytesFromFile(new File(path));
	}

	/**
	 * 读取缓存的部门 JSON（应用私有文件），没有时返回 ""
	 */
	public static String getDeptJson(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			// The array is sized from the file length, and readFully must fill it. If the file
			// shrinks in the meantime it throws EOFException, an IOException, and the method
			// returns "".
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean setDeptJson(Context context, String fileName, String json) {
		try {
			// openFileOutput writes into the same getFilesDir folder that getDeptJson reads, and
			// MODE_PRIVATE replaces any earlier content.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(json.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 通过序列化深拷贝，元素须可序列化
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> deepCopy(ArrayList<T> src) throws IOException, ClassNotFoundException {
		// The whole list is written in one stream, so references shared within it stay shared in
		// the copy, and nothing in the copy points back into src. An element that is not
		// Serializable throws NotSerializableException.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(src);
		out.close();
		return (ArrayList<T>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	// ---------------------------------------------------------------- 检测数据

	@SuppressWarnings("unchecked")
	public static ArrayList<CarType> getCarType(Context context) {
		return (ArrayList<CarType>) ExtendsDataBaseHelper.getCarTypes(context);
	}

	/**
	 * 新检测（没有草稿）的各部分完成度，槽位 1..6：基本、车况、事故、泡水、火烧、照片，总数取自资源
	 * （与 DraftManager.getComplete 的默认值相同）
	 */
	public static SparseArray<CompleteDatas> getComplete(Integer type, Context context) {
		int arrayId;
		// type is unboxed, so null throws; 2 and every value not listed fall to the default array.
		switch (type) {
			case 0:
				arrayId = R.array.complete_other_value; // 其它
				break;
			case 1:
				arrayId = R.array.complete_condition_value; // 车况
				break;
			case 3:
				arrayId = R.array.preview_other_value; // 展示
				break;
			case 4:
				arrayId = R.array.complete_finance_value; // 财务
				break;
			default:
				arrayId = R.array.complete_value; // 全部
				break;
		}
		// The chosen array must hold at least 6 integer strings, read by position.
		String[] totals = context.getResources().getStringArray(arrayId);
		SparseArray<CompleteDatas> array = new SparseArray<CompleteDatas>();
		for (int i = 1; i <= 6; i++) {
			// Slot i takes totals[i - 1] with 0 done: slot 3 with totals[2] of "5" starts at 5
			// total and 0 done.
			array.append(i, new CompleteDatas(i, new CompleteModel(Integer.valueOf(totals[i - 1]), 0)));
		}
		return array;
	}

	/**
	 * 新检测的各部分勾选记录：槽位 1..6 都还没有（null），与 DraftManager.getCompleteNum 对空列的处理相同
	 */
	public static SparseArray<ArrayList<Boolean>> getCompleteNum() {
		SparseArray<ArrayList<Boolean>> array = new SparseArray<ArrayList<Boolean>>();
		for (int i = 1; i <= 6; i++) {
			// The null values keep keys 1..6 present, so size() is 6 and indexOfKey finds each
			// slot.
			array.append(i, null);
		}
		return array;
	}

	/**
	 * 删除财务检测（类型 4）菜单的临时选择，键取订单号，没有订单号时取车牌
	 */
	public static void deleteTemData(Context context, String orderNumber, String carPlate) {
		// When there is an order number the plate is ignored; when there is none, the plate keys
		// the entries.
		String key = TextUtils.isEmpty(orderNumber) ? carPlate : orderNumber;
		ConfigHelper ch = ConfigHelper.getInstance(context);
		ch.removeKey(MenuActivity.TEM_BASE_CHECK + key);
		ch.removeKey(MenuActivity.TEM_CONDITON_CHECK + key);
		ch.removeKey(MenuActivity.MENU_LABLE_CHECK_BASE + key);
		ch.removeKey(MenuActivity.MENU_LABLE_CHECK_CONDITION + key);
		ch.removeKey("menu_save_item" + key + "base");
		ch.removeKey("menu_save_item" + key + "condition");
	}

	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private Utils() {
	}
}
