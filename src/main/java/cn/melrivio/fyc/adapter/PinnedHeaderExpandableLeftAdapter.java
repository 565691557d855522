/*
 * Supplies an expandable list of groups and children built from LeftIndexPinnedLayout.TreeNode
 * objects. A parallel numData list holds one count string per group, shown beside each group
 * title. Views are inflated once and reused through GroupHolder and ChildHolder tags. Selection is
 * kept as a group index and a child index set from outside, and each setter triggers a redraw. The
 * selected group gets highlight colours, and in every group the child at selectChildPosition is
 * marked. Children also show a completed or not-completed icon taken from the group's compeleteTip
 * flags.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.widget.LeftIndexPinnedLayout;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderExpandableLeftAdapter extends BaseExpandableListAdapter {

	private List<LeftIndexPinnedLayout.TreeNode> treeNodes;
	private LayoutInflater inflater;
	/**
	 * Must hold one entry per group index, since getGroupView and SetNum index it by group
	 * position.
	 */
	private ArrayList<String> numData;
	private int selectChildPosition = 0;//设置选修项item被选中的背景样式，用来分辨item的选中
	/**
	 * Starts at -1 so no group is highlighted, because positions begin at 0.
	 */
	private int selectGroupPosition = -1;//当selectGroupPosition==groupPosition时item的背景色为橙色
	private Context mContext;

	public PinnedHeaderExpandableLeftAdapter(Context context, List<LeftIndexPinnedLayout.TreeNode> treeNodes,ArrayList<String> numData) {
		this.inflater = LayoutInflater.from(context);
		this.treeNodes = treeNodes;
		this.numData = numData;
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	public Object getNum(int groupPosition) {
		return numData.get(groupPosition);
	}

	/**
	 * A null count is ignored; the index must lie within numData, or List.set throws
	 * IndexOutOfBoundsException.
	 */
	public void SetNum(String Num,int groupPosition){

		if (Num != null){
			numData.set(groupPosition, Num);

			notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are simply the positions, so they stay stable only while the tree is not reordered.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
							 ViewGroup parent) {
		GroupHolder gHolder = null;
		// A null view means nothing to recycle; the holder caches view lookups so reused rows skip
		// findViewById.
		if (view == null) {
			gHolder = new GroupHolder();
			view = inflater.inflate(R.layout.left_group_pinned_item, null);
			gHolder.mLayout = (RelativeLayout) view.findViewById(R.id.left_index_group_item_layout);
			gHolder.textView = (TextView) view
					.findViewById(R.id.left_index_group_item_msg_tv);
			gHolder.textNum = (TextView) view
					.findViewById(R.id.left_index_group_item_num_tv);
			view.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) view.getTag();
		}
		gHolder.textView.setText(treeNodes.get(groupPosition).parent);
		gHolder.textNum.setText(numData.get(groupPosition));

		// Both branches set every colour, because a recycled view may still hold the previous
		// group's highlight.
		if(groupPosition==selectGroupPosition){
			gHolder.mLayout.setBackgroundColor(Color.parseColor("#fffb9d08"));
			gHolder.textView.setTextColor(Color.parseColor("#ffffffff"));
			gHolder.textNum.setTextColor(Color.parseColor("#ffffffff"));
		}else {
			gHolder.mLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
			gHolder.textView.setTextColor(Color.parseColor("#ff000000"));
			gHolder.textNum.setTextColor(Color.parseColor("#ff000000"));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View view, ViewGroup parent) {
		ChildHolder cHolder = null;
		if (view == null) {
			cHolder = new ChildHolder();
			view = inflater.inflate(R.layout.left_child_pinned_item, null);
			cHolder.textName = (TextView) view
					.findViewById(R.id.left_index_item_msg_tv);
			cHolder.mLayout = (LinearLayout) view.findViewById(R.id.left_index_item_layout);
			cHolder.headerView = (View) view.findViewById(R.id.left_index_header_view);
			cHolder.headerIv = (ImageView) view.findViewById(R.id.left_index_item_iv);
			view.setTag(cHolder);
		} else {
			cHolder = (ChildHolder) view.getTag();
		}
		// A child with no flag at its index shows the not-completed icon.
		if(treeNodes.get(groupPosition).compeleteTip!=null){

			if (childPosition<treeNodes.get(groupPosition).compeleteTip.size()
					&& treeNodes.get(groupPosition).compeleteTip.get(childPosition)){
				cHolder.headerIv.setImageResource(R.mipmap.compeletetip);
			}else {
				cHolder.headerIv.setImageResource(R.mipmap.nocompeletetip);
			}

		}
		cHolder.textName.setText(treeNodes.get(groupPosition).childs
				.get(childPosition));

		// Only the child index is compared, so the same child position is marked in every expanded
		// group.
		if(childPosition == selectChildPosition){
			cHolder.headerView.setVisibility(View.VISIBLE);
			cHolder.textName.setTextColor(mContext.getResources().getColor(R.color.orange));
		}else {
			cHolder.headerView.setVisibility(View.GONE);
			cHolder.textName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return view;
	}

	class ChildHolder {
		TextView textName;
		LinearLayout mLayout;
		View headerView;
		ImageView headerIv;
	}

	class GroupHolder {
		TextView textView,textNum;
		RelativeLayout mLayout;
	}

	/**
	 * Returns the child selection, not the group selection.
	 */
	public int getSelectPosition(){
		return selectChildPosition;
	}

	public void setSelectChildPosition(int selectPosition){
		this.selectChildPosition = selectPosition;
		notifyDataSetChanged();
	}

	public void setSelectGroupPosition(int selectGroupPosition){
		this.selectGroupPosition = selectGroupPosition;
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
