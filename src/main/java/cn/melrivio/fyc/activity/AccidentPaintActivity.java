/*
 * Records paint-thickness readings for the body parts of one of three vehicle types, with seven
 * points per part. onCreate reads the submitted flag, brand flag, type and any earlier readings
 * from the Intent. buildPaints then turns that type's string arrays into Paint rows, which
 * AccidentPaintAdapter shows. A row tap or an adapter callback opens one shared PaintDetailPopup,
 * whose input flows back through popupListener.addItemData into the adapter. A type change may
 * first ask for confirmation, then changeType clears the stored readings and rebuilds the rows.
 */
package cn.melrivio.fyc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.AccidentPaintAdapter;
import cn.melrivio.fyc.model.Paint;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.PaintDetailPopup;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 漆膜厚度检测（CheckOrderActivity 的 paintThickness 页）。
 * 按车型（1 轿车、2 SUV、6 跑车）列出部位，点击部位在 PaintDetailPopup 中录入各测量点读数，
 * 未录入的点用 -1 占位。
 */
public class AccidentPaintActivity extends BaseActivity {

	/**
	 * Lets the host screen tell this page whether the paint-surface page holds marks, and whether
	 * this page is the visible tab.
	 */
	public interface IObservePaintSurfaceListener {
		// 漆面页有标记时，换车型前需要确认
		boolean onChangeNeedConfirm();

		/**
		 * Checked in itemListener.onNext: the popup opens on its own only when no listener is set
		 * or this returns true.
		 */
		boolean isCurrentTab();
	}

	/**
	 * Type codes as carried in the "paint_type" extra and returned by getType; any other incoming
	 * value leaves mType at TYPE_CAR.
	 */
	private static final int TYPE_CAR = 1;
	private static final int TYPE_SUV = 2;
	private static final int TYPE_SPORTS = 6;
	// 每个部位的测量点数：PaintDetailPopup 右侧录入列表共 7 行（第 7 行不再跳到下一个输入框），
	// 名称取自 paint_detail_right_entries（7 项）
	private static final int POINTS = 7;

	private StickyListHeadersListView mListView = null;
	private RadioGroup mTypeRg = null;
	private AccidentPaintAdapter mAdapter = null;
	private PaintDetailPopup mPopup = null;
	private IObservePaintSurfaceListener mObserveListener = null;

	/**
	 * Read once from the Intent; when true the radio buttons are disabled, addItemData ignores
	 * input and the popup is opened read-only.
	 */
	private boolean mIsSubmitted = false;
	private boolean mBrand = false;
	private int mType = TYPE_CAR;
	/**
	 * Readings keyed by the part keys from the *_keys_entries arrays; replaced by the Intent map
	 * when one is given and cleared on a type change.
	 */
	private HashMap<String, ArrayList<Float>> mPaintResultMap = new HashMap<String, ArrayList<Float>>();

	public void setObservePaintSurfaceListener(IObservePaintSurfaceListener listener) {
		mObserveListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_paint);

		mIsSubmitted = getIntent().getBooleanExtra("is_submitted", false);
		mBrand = getIntent().getBooleanExtra("brand_boolean", false);
		// The default of -1 means the extra is missing; for example 3 is not 1, 2 or 6, so mType
		// stays TYPE_CAR.
		int type = getIntent().getIntExtra("paint_type", -1);
		if (type == TYPE_CAR || type == TYPE_SUV || type == TYPE_SPORTS) {
			mType = type;
		}
		// The default empty map is replaced only when a map was passed, so buildPaints can always
		// look up readings by key.
		HashMap<String, ArrayList<Float>> results = (HashMap<String, ArrayList<Float>>) getIntent()
				.getSerializableExtra("paint_detection_result");
		if (results != null) {
			mPaintResultMap = results;
		}

		mTypeRg = (RadioGroup) findViewById(R.id.paint_type_rg);
		mTypeRg.check(typeToId(mType));
		// Each button gets its own click listener, so a click can be undone and routed through
		// onTypeSelected before anything changes.
		for (int i = 0; i < mTypeRg.getChildCount(); i++) {
			mTypeRg.getChildAt(i).setEnabled(!mIsSubmitted);
			mTypeRg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 确认前仍显示原车型
					mTypeRg.check(typeToId(mType));
					// The clicked button id is turned back into a type code; unknown ids give
					// TYPE_CAR.
					onTypeSelected(idToType(v.getId()));
				}
			});
		}

		mListView = (StickyListHeadersListView) findViewById(R.id.paint_listView);
		// buildPaints must run after mType and mPaintResultMap are set above, or the rows would
		// use the default type and no readings.
		mAdapter = new AccidentPaintAdapter(this, mIsSubmitted, buildPaints(), mBrand, itemListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(position);
			}
		});
	}

	// 按车型取部位名称和 key，带上已有读数
	private List<Paint> buildPaints() {
		String[] titles, keys;
		if (mType == TYPE_SUV) {
			titles = getStrArr(R.array.paint_suv_entries);
			keys = getStrArr(R.array.paint_suv_keys_entries);
		} else if (mType == TYPE_SPORTS) {
			titles = getStrArr(R.array.paint_sports_entries);
			keys = getStrArr(R.array.paint_sports_keys_entries);
		} else {
			titles = getStrArr(R.array.paint_car_entries);
			keys = getStrArr(R.array.paint_car_keys_entries);
		}
		List<Paint> paints = new ArrayList<Paint>();
		// titles and keys are read with the same index, so each type's keys array must be at least
		// as long as its titles array.
		for (int i = 0; i < titles.length; i++) {
			Paint paint = new Paint(i, titles[i], POINTS);
			paint.setKey(keys[i]);
			// 已提交的数据中没有读数的部位为 null
			ArrayList<Float> values = mPaintResultMap.get(keys[i]);
			if (values != null) {
				// A copy is given to the row, so later edits through the adapter leave the list in
				// mPaintResultMap unchanged.
				paint.setValueList(new ArrayList<Float>(values));
				// The average uses the count of recorded points that Utils.checkListCout reports
				// for this list, plus the brand flag.
				paint.calcAverageValue(Utils.checkListCout(values), mBrand);
			}
			paints.add(paint);
		}
		return paints;
	}

	private void onTypeSelected(final int type) {
		// Picking the current type again does nothing: no dialog and no clearing.
		if (type == mType) {
			return;
		}
		// 换车型会清掉漆膜读数（各车型部位不同）和漆面标记，有数据时先确认
		if (mAdapter.checkHasDetectPoint() || (mObserveListener != null && mObserveListener.onChangeNeedConfirm())) {
			Utils.showMessageDialog(this, getString(R.string.prompt), getString(R.string.paint_type_change_confirm),
					getString(R.string.ok), getString(R.string.cancel), new Utils.OnDialogDismissListener() {
						@Override
						public void onClick() {
							// Only the OK button changes the type; cancel passes null, so the
							// radio group keeps the old type that the click handler restored.
							changeType(type);
						}
					}, null);
		} else {
			changeType(type);
		}
	}

	/**
	 * mType must be set and mPaintResultMap cleared before buildPaints runs, otherwise the new
	 * rows could pick up readings stored for the old type.
	 */
	private void changeType(int type) {
		mType = type;
		mTypeRg.check(typeToId(type));
		mPaintResultMap.clear();
		mAdapter.setDatas(buildPaints());
		mAdapter.notifyDataSetChanged();
		setChanged(true);
	}

	/**
	 * Unknown codes map to the car button, matching the TYPE_CAR fallback in idToType.
	 */
	private int typeToId(int type) {
		if (type == TYPE_SUV) {
			return R.id.paint_type_suv_rb;
		} else if (type == TYPE_SPORTS) {
			return R.id.paint_type_sports_rb;
		}
		return R.id.paint_type_car_rb;
	}

	private int idToType(int id) {
		if (id == R.id.paint_type_suv_rb) {
			return TYPE_SUV;
		} else if (id == R.id.paint_type_sports_rb) {
			return TYPE_SPORTS;
		}
		return TYPE_CAR;
	}

	// 弹出（或复用）某个部位的录入框
	private void showDetail(int index) {
		Paint item = mAdapter.getDatas().get(index);
		// last is true only for the final row; with 10 rows, index 9 gives true.
		boolean last = index == mAdapter.getCount() - 1;
		if (mPopup == null) {
			mPopup = new PaintDetailPopup(mAdapter.getCurrentDetectIndex(), this, mIsSubmitted, index,
					item.getValueList(), item.getPoints(), item.getTitle(), last, !mIsSubmitted);
			mPopup.setOnClickListener(popupListener);
		} else {
			mPopup.setDetailData(mAdapter.getCurrentDetectIndex(), this, mIsSubmitted, index, item.getValueList(),
					item.getPoints(), item.getTitle(), last, !mIsSubmitted, true);
		}
		// A popup that is already visible only has its data swapped and is not shown again.
		if (!mPopup.getPopup().isShowing()) {
			mPopup.showPop(mListView);
		}
	}

	/**
	 * Handles the popup's buttons and readings, forwarding navigation and values to the adapter.
	 */
	private final PaintDetailPopup.IOnClickListener popupListener = new PaintDetailPopup.IOnClickListener() {
		@Override
		public void next() {
			mAdapter.detectNext();
		}

		@Override
		public void complete() {
			mPopup.dismiss();
		}

		// 返回：先让输入框失去焦点以保存正在输入的读数，再关闭并把列表移到下一个待测部位
		@Override
		public void controlNext() {
			mPopup.getPopup().getContentView().clearFocus();
			mPopup.isGetTempData = false;
			mPopup.tempDataItem = -1;
			mPopup.dismiss();
			// The adapter moves on only after the popup is closed, so any follow-up callback that
			// reopens it starts from a dismissed window.
			mAdapter.manualControlNext();
		}

		@Override
		public void retry(int position) {
			mAdapter.retryCurrentDetection(position);
		}

		@Override
		public void addItemData(int position, float value, int index) {
			// Readings typed in a submitted session are discarded.
			if (mIsSubmitted) {
				return;
			}
			Paint item = mAdapter.setOneValueOfPaint(value, position, index);
			setChanged(true);
			// 刷新最大/最小/平均值和按钮状态
			if (index == mPopup.getPosition()) {
				mPopup.setDetailData(mAdapter.getCurrentDetectIndex(), context, mIsSubmitted, index, item.getValueList(),
						item.getPoints(), item.getTitle(), index == mAdapter.getCount() - 1, true, false);
			}
		}
	};

	/**
	 * Adapter callbacks: onNext scrolls and may open the popup, onItemNext only scrolls,
	 * onItemSelect always opens it.
	 */
	private final AccidentPaintAdapter.IItemClickListener itemListener = new AccidentPaintAdapter.IItemClickListener() {
		@Override
		public void onNext(int index, Paint item, View selectedView, boolean last) {
			mListView.setSelection(index);
			if (mObserveListener == null || mObserveListener.isCurrentTab()) {
				showDetail(index);
			}
		}

		@Override
		public void onItemNext(int index, Paint item, View selectedView, boolean last) {
			mListView.setSelection(index);
		}

		@Override
		public void onItemSelect(int index, Paint item, View selectedView, boolean last) {
			showDetail(index);
		}

		@Override
		public void onRetry() {
			setChanged(true);
		}

		@Override
		public void onChanged() {
			setChanged(true);
		}
	};

	/**
	 * Builds a new map from the adapter rows rather than from mPaintResultMap, so it includes
	 * readings entered since onCreate.
	 */
	public HashMap<String, ArrayList<Float>> getPaintDetectionValues() {
		HashMap<String, ArrayList<Float>> values = new HashMap<String, ArrayList<Float>>();
		for (Paint item : mAdapter.getDatas()) {
			values.put(item.getKey(), item.getValueList());
		}
		return values;
	}

	public int getType() {
		return mType;
	}

	/**
	 * True only when every row has at least getPoints() recorded values (7 of 7); with no rows it
	 * returns true.
	 */
	public boolean isAllPaintAllPointComplete() {
		for (Paint item : mAdapter.getDatas()) {
			if (Utils.checkListCout(item.getValueList()) < item.getPoints()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The popup window is dismissed before the activity goes away so it does not outlive it.
		if (mPopup != null) {
			mPopup.getPopup().dismiss();
		}
		super.onDestroy();
	}
}
