/*
 * Shows Paint items as rows under one sticky header, each row with a title, the highest value and
 * a read-only result. Each item needs getPoints() measured values. The two setOneValueOfPaint
 * overloads fill, pad or overwrite slots in an item's value list. Each then recomputes the item's
 * average using the brand flag and refreshes the rows. currentDetectIndex points at the first item
 * whose list is not yet full, and latestDetectIndex at the furthest item reached.
 * calcLatestDetectIndex sets both from the data, and detectNext and manualControlNext move them
 * forward and notify the listener.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Paint;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.NewTextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 车漆检测适配器
 */
public class AccidentPaintAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	// 上下文
	private Context context = null;
	// 数据源
	private List<Paint> datas = new ArrayList<Paint>();
	/**
	 * May be null; every callback site checks it before calling.
	 */
	private IItemClickListener listener = null;
	// 布局打气工具
	private LayoutInflater inflater = null;
	// 当前展示的
	private int currentDetectIndex = 0;
	// 最后有检测点的下标
	private int latestDetectIndex = 0;
	// 是否提交保存
	private boolean isSubmitted = false;
	// 当前检测是否完成
	private boolean isCurrentDetectCompleted = false;
	// 是否是品牌车漆
	private boolean mBrand = false;

	/**
	 * brand is unboxed, so null throws. The indexes are derived from paints at once, so the list
	 * must not be null.
	 */
	public AccidentPaintAdapter(Context c, boolean isSubmitted, List<Paint> paints, Boolean brand, IItemClickListener cListener) {
		context = c;
		this.isSubmitted = isSubmitted;

		inflater = LayoutInflater.from(context);
		datas = paints;
		listener = cListener;
		mBrand = brand;
		calcLatestDetectIndex();
	}

	public void setDatas(List<Paint> datas) {
		this.datas = datas;
		calcLatestDetectIndex();
	}

	public List<Paint> getDatas() {
		return datas;
	}

	public int getCurrentDetectIndex() {
		return currentDetectIndex;
	}

	public int getLatestDetectIndex() {
		return latestDetectIndex;
	}

	public Paint getLatestItem() {
		return (Paint) getItem(latestDetectIndex);
	}

	// 下一组
	public void detectNext() {
		// The loop finds the first item with fewer values than points, and clamps to the last item
		// when all are full. For example, with 3 points each and sizes [3,3,1], the index is 2. An
		// empty list gives index -1, and get throws.
		int index = 0;
		for (Paint item : datas) {
			if (item.getValueList().size() < item.getPoints()) {
				break;
			} else {
				index++;
			}
		}
		currentDetectIndex = (index >= datas.size()) ? datas.size() - 1 : index;
		// latestDetectIndex only ever moves forward.
		if (latestDetectIndex < currentDetectIndex) {
			latestDetectIndex = currentDetectIndex;
		}
		Paint item = datas.get(currentDetectIndex);
		if (listener != null) {
			listener.onNext(currentDetectIndex, item, null, currentDetectIndex == datas.size() - 1);
		}
	}

	public void manualControlNext() {
		// This works like detectNext, but counts with Utils.checkListCout instead of list size and
		// reports through onItemNext.
		int index = 0;
		for (Paint item : datas) {
			if (Utils.checkListCout(item.getValueList()) < item.getPoints()) {
				break;
			} else {
				index++;
			}
		}
		currentDetectIndex = (index >= datas.size()) ? datas.size() - 1 : index;
		if (latestDetectIndex < currentDetectIndex) {
			latestDetectIndex = currentDetectIndex;
		}
		Paint item = datas.get(currentDetectIndex);
		if (listener != null) {
			listener.onItemNext(currentDetectIndex, item, null, currentDetectIndex == datas.size() - 1);
		}
	}

	// 计算有检测点的最后下标
	public void calcLatestDetectIndex() {
		// The scan goes backwards to the last item holding any values. If that item is full, it
		// moves to the next item unless it is already last. For example, with 3 points each, sizes
		// [3,3,0,0] give 2, [3,1,0,0] give 1, and all empty gives 0.
		int listSize = datas.size() - 1;
		int index = -1;
		for (int k = listSize; k >= 0; k--) {
			Paint item = datas.get(k);
			if (item.getValueList().size() > 0) {
				if (item.getValueList().size() == item.getPoints()) {
					if (k + 1 <= listSize)
						index = k + 1;
					else
						index = k;
				} else {
					index = k;
				}
				break;
			}
		}
		latestDetectIndex = (index < 0) ? 0 : index;

		index = 0;
		for (Paint item : datas) {
			if (item.getValueList().size() < item.getPoints()) {
				break;
			} else {
				index++;
			}
		}
		// This is the same first-non-full scan as detectNext.
		currentDetectIndex = (index == datas.size()) ? datas.size() - 1 : index;
	}

	// 是否有一个检测点被检测到
	public boolean checkHasDetectPoint() {
		for (Paint item : datas) {
			// A -1 placeholder counts as a value here.
			if (item.getValueList().size() > 0)
				return true;
		}
		return false;
	}

	// 正常最后一个检测点的检测方法 数值、第index个检测点
	public Paint setOneValueOfPaint(float value, int index, int paintIndex) {
		// There are three cases, chosen by comparing the list size with index: an equal size
		// appends, a smaller size pads with -1f and then appends, and a larger size overwrites
		// slot index. For example, size 1 and index 3 adds -1, -1 and then the value. If the item
		// is already full, a slot is overwritten only when size, points and the checked count all
		// agree.
		Paint item = datas.get(paintIndex);
		if (Utils.checkListCout(item.getValueList()) < item.getPoints()) {
			if (item.getValueList().size() == index) {
				item.getValueList().add(value);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
			} else if (item.getValueList().size() < index) {
				int count = index - item.getValueList().size();
				for (int k = 0; k < count; k++) {
					item.getValueList().add(-1f);
				}
				item.getValueList().add(value);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
			} else if (item.getValueList().size() > index) {
				// Adding at index and then removing index+1 replaces the slot in place.
				item.getValueList().add(index, value);
				item.getValueList().remove(index + 1);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
			}
		} else {
			if (item.getValueList().size() == item.getPoints() && item.getValueList().size() == Utils.checkListCout(item.getValueList())) {
				item.getValueList().add(index, value);
				item.getValueList().remove(index + 1);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
				String str = String.format(context.getString(R.string.paint_test_current_points_complete), item.getTitle());
				Utils.showToast(context, str);
				// The flag is set after the refresh, so it stays true once this overwrite
				// finishes.
				isCurrentDetectCompleted = true;
			}
		}
		return item;
	}

	// 手动控制检测点的检测方法 数值
	public Paint setOneValueOfPaint(float value) {
		// Always targets the current item. A list with no gaps gets the value appended. Otherwise
		// the value goes into the slot found by Utils.findListErrPosition. A full item is left as
		// it is, and a toast is shown.
		Paint item = datas.get(currentDetectIndex);
		if (Utils.checkListCout(item.getValueList()) < item.getPoints()) {
			if (Utils.checkListCout(item.getValueList()) == item.getValueList().size()) {
				item.getValueList().add(value);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
			} else {
				int errIndex = Utils.findListErrPosition(item.getValueList());
				item.getValueList().add(errIndex, value);
				item.getValueList().remove(errIndex + 1);
				item.calcAverageValue(Utils.checkListCout(item.getValueList()), mBrand);
				isCurrentDetectCompleted = false;
				notifyDataSetChanged();
			}

		} else {
			String str = String.format(context.getString(R.string.paint_test_current_points_complete), item.getTitle());
			Utils.showToast(context, str);
			isCurrentDetectCompleted = true;
		}
		return item;
	}

	// 重检
	public void retryCurrentDetection(int currentIndex) {
		currentDetectIndex = currentIndex;
		Paint item = datas.get(currentIndex);
		if (listener != null) {
			// last is computed before the callbacks. onRetry is called before the values are
			// cleared, and onItemSelect after.
			boolean last = (currentDetectIndex == datas.size() - 1);
			listener.onRetry();
			item.getValueList().clear();
			listener.onItemSelect(currentDetectIndex, item, null, last);
		}
		// The average is recomputed from the current list size, which is zero once the list has
		// been cleared above.
		item.calcAverageValue(item.getValueList().size(), mBrand);
		notifyDataSetChanged();
	}

	public boolean isCurrentDetectCompleted() {
		return this.isCurrentDetectCompleted;
	}

	// 获取当前数据列表的项目总数
	@Override
	public int getCount() {
		return datas.size();
	}

	// 根据下标获取当前项对象
	@Override
	public Object getItem(int index) {
		// Indexes at or beyond the size return null, but a negative index reaches get.
		if (index < datas.size())
			return datas.get(index);
		else
			return null;
	}

	// 根据当前项的位置获取它的唯一标识
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取具体的显示项视图
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.accident_paint_item, null);
			holder.titleTv = (TextView) view.findViewById(R.id.paint_item_title_tv);
			holder.valueTv = (TextView) view.findViewById(R.id.paint_item_value_tv);
			holder.resultTv = (NewTextView) view.findViewById(R.id.paint_item_result_tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		Paint item = (Paint) getItem(index);
		int totalCount = item.getPoints();
		int realCount = Utils.checkListCout(item.getValueList());

		holder.titleTv.setText(item.getTitle());

		// A dash is shown only for an empty list. Placeholder slots still count as values.
		if (item.getValueList().size() > 0)
			holder.valueTv.setText("" + item.getHighestValue());
		else
			holder.valueTv.setText("\u3000\u2014");

		holder.resultTv.setEnabled(false);
		// The result is shifted by one, so a result of -1 selects entry 0 and a result of 2
		// selects entry 3.
		holder.resultTv.setSelectItem(R.array.paint_result_entries, item.getIntResult() + 1);
		return view;
	}

	// 返回固定头部视图
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return inflater.inflate(R.layout.accident_paint_subject, parent, false);
	}

	// 根据位置获取Item头部ID
	@Override
	public long getHeaderId(int position) {
		// Every row has the same header id, so one header covers the whole list.
		return 0;
	}

	private final class ViewHolder {
		// 车漆标题、检测值、检测结果
		TextView titleTv = null;
		TextView valueTv = null;
		NewTextView resultTv = null;
	}

	public interface IItemClickListener {

		void onNext(int index, Paint item, View selectedView, boolean last);

		void onItemNext(int index, Paint item, View selectedView, boolean last);

		void onItemSelect(int index, Paint item, View selectedView, boolean last);

		void onRetry();

		void onChanged();
	}
}
