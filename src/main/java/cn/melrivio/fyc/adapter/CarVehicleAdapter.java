/*
 * Binds CarVehicle rows into an indexed list where each row shows a cleaned name under a
 * model-year header, and exposes those years as SectionIndexer sections. The constructor scans the
 * data once. It records in alphaMap the position where each distinct trimmed year first occurs,
 * and builds sections in order of first appearance. getPositionForSection maps a section back
 * through that map. convert shows the header only on a row at one of those recorded positions, so
 * rows of one year share a single header only when they are adjacent.
 */
package cn.melrivio.fyc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.CarVehicle;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆适配器
 *
 */
public class CarVehicleAdapter  extends ConvenAdapter<CarVehicle> implements SectionIndexer {
	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<String, Integer>();
	private int selectedposition = -2;
	
	public CarVehicleAdapter(Context context, List<CarVehicle> datas) {
		super(context, datas, R.layout.index_list_item);
		this.sections = this.initSections();
	
	}
	
	
	/**
	 * Worked example: years "2015", "2015", "2016" give alphaMap {2015→0, 2016→2} and sections
	 * ["2015", "2016"]. On an empty list, "".split(",") yields one empty section.
	 */
	private String[] initSections() {
		String sectionsStr = "";
		for (int i = 0, length = this.mDatas.size(); i < length; i++) {
			String s = this.mDatas.get(i).getModelYear().trim();
			if (!this.alphaMap.containsKey(s)) {
				this.alphaMap.put(s, i);
				sectionsStr += s + ",";
			}
		
		}
		
		return sectionsStr.split(",");
	
	}
	
	@Override
	public int getPositionForSection(int section) {
		// The section index must lie within sections, or the array access throws. A year missing
		// from the map falls back to row 0.
		Integer position = this.alphaMap.get(this.sections[section]);
		return position == null ? 0 : position;
	
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	
	}
	
	@Override
	public Object[] getSections() {
		return this.sections;
	
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void convert(ViewHolder helper, CarVehicle item, int position, ViewGroup parent) {
		RelativeLayout index_list_item_layout = helper.getView(R.id.index_list_item_layout);
		LinearLayout fex_ll=helper.getView(R.id.item_ll);
	
		TextView group = helper.getView(R.id.index_list_item_alpha);
		
		TextView name = helper.getView(R.id.index_list_item_name);
		
		String alpha = item.getModelYear().trim();
		
		group.setText(alpha);
		// "\\N" is a backslash followed by N, and each such pair is removed from the displayed
		// name.
		name.setText(item.getName().trim().replace("\\N", ""));
	
		// A row's header shows only when its position is the recorded first position of some year.
		// By construction the row at that position carries that year, so the header appears once
		// per year.
		if ((position >= 0) && this.alphaMap.containsKey(alpha) && this.alphaMap.containsValue(position)) {
			group.setVisibility(View.VISIBLE);
		
		} else {
			group.setVisibility(View.GONE);
		
		}
	
	}


	public void setSelectedposition(int selectedposition) {
		this.selectedposition = selectedposition;
	}
	
}
