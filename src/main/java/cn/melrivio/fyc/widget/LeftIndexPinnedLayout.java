/*
 * Side index panel built on an expandable list: groups of named items with per-item completion
 * flags, a pinned header row, and "done/total" counters. setIndexItems builds TreeNode groups from
 * the caller's arrays for groups 0 and 1 and from string-array resources for groups 2 to 5, then
 * creates the adapter. setOnIndexItemClick wires the click, expand and collapse handlers, keeping
 * only one group open and reporting each choice as a flat index across all groups. The handlers,
 * the header row and onClickMenu share indexgroup, indexchild and isfirst. The header switches
 * between an orange, selected look and a white, unselected one. The adapter exists only after
 * setIndexItems, so every method that uses it must come later.
 */
package cn.melrivio.fyc.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.PinnedHeaderExpandableLeftAdapter;
import cn.melrivio.fyc.model.CompleteDatas;
import cn.melrivio.fyc.model.CompleteModel;

import java.util.ArrayList;
import java.util.List;

public class LeftIndexPinnedLayout extends LinearLayout {

	private PinnedHeaderExpandableListView mLeftindexEv = null;
	private PinnedHeaderExpandableLeftAdapter adapter = null;
	
	private RelativeLayout headerRl;
	private TextView headerNum;
	private TextView header;

	private OnIndexItemClickListener itemClickListener;
	private int expandFlag = -1;
	private Context mContext;

	public LeftIndexPinnedLayout(Context context) {
		super(context);
		mContext = context;
	}

	public LeftIndexPinnedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLeftindexEv = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
		mLeftindexEv.setGroupIndicator(null);
		headerRl = (RelativeLayout) findViewById(R.id.left_index_group_item_layout);
		header = (TextView) findViewById(R.id.left_index_header_item);
		headerNum = (TextView) findViewById(R.id.left_index_group_item_num_tv);
	}

	/**
	 * Asks the adapter how many children the given group has.
	 */
	public int getCountChilder(int position){
		return adapter.getChildrenCount(position);
	}
	
	public void setNum(String res,int position){
		adapter.SetNum(res, position);
	}
	
	public void setIndexItems(String[] groupTitles,
			SparseArray<CompleteDatas> mapModel,
			SparseArray<ArrayList<Boolean>> completeTips, String accidnetType,boolean isbohui,String num,String allnum,String[] carChildgroups,String[]quanxian) {
		// When conditionlist is null, group 1 is disabled: its child clicks and group clicks are
		// consumed, and its expansion does nothing.
		conditionlist = quanxian;
		// When isbohui is true, the header shows 1/1, and getComplete and InitData treat every
		// item as complete.
		if(isbohui){
			headerNum.setText("1/1");
		}else {
			headerNum.setText(num);
		}
		InitData(groupTitles,accidnetType,completeTips,isbohui,carChildgroups,quanxian);
		adapter = new PinnedHeaderExpandableLeftAdapter(getContext(),treeNodes,
				getComplete(mapModel, isbohui));
		mLeftindexEv.setAdapter(adapter);
	}
	
	
	public void setHeaderNum(String num){
		headerNum.setText(num);
	}
	
	/**
	 * Reads models by keys 1 to size, so the keys must run from 1 without gaps; a missing key
	 * returns null and the getModel call fails. Example: complete 3 and count 5 gives "3/5", or
	 * "5/5" when isbohui is true. A null or empty map gives an empty list.
	 */
	public ArrayList<String> getComplete(SparseArray<CompleteDatas> mapModel,boolean isbohui) {
		ArrayList<String> numlist = new ArrayList<String>();
		if(mapModel!=null&&mapModel.size()>0){
			for (int i = 1; i <= mapModel.size(); i++) {
				CompleteModel model = mapModel.get(i).getModel();
				int complete = model.getComplete();
				int count = model.getCount();
				if(isbohui){
					numlist.add(count+"/"+count);
				}else {					
					numlist.add(complete + "/" + count);
				}
			}
		}
		return numlist;
	}

	public void updateStatus(ArrayList<Boolean> completeTips, int childListCount) {
		// Replaces the flag list of the group at index childListCount. An index beyond treeNodes
		// throws.
		treeNodes.get(childListCount).compeleteTip = completeTips;
		adapter.notifyDataSetChanged();
	}
	/**
	 * One group: its title, its child labels, and flags that match childs by index.
	 */
	public static class TreeNode {
		public String parent;
		public List<String> childs = new ArrayList<String>();
		public ArrayList<Boolean> compeleteTip = new ArrayList<Boolean>();
	}

	private List<TreeNode> treeNodes;
	private String[] conditionlist;
	private void InitData(String[] groupTitles,String accidnetType,SparseArray<ArrayList<Boolean>> completeTips,boolean iscomplete,String[] carChildGroups,String[] quanxians) {
		treeNodes = new ArrayList<LeftIndexPinnedLayout.TreeNode>();
		for (int i = 0; i < groupTitles.length; i++) {
			String[] childrendata =null;
			ArrayList<Boolean> list = null;
			// completeTips is keyed from 1, so group i reads key i + 1.
			if(completeTips!=null&&completeTips.get(i + 1)!=null){
				list = completeTips.get(i + 1);
			}
			TreeNode group = new TreeNode();
			group.parent = groupTitles[i];
			switch (i) {
			case 0:// 车机位置
				childrendata= carChildGroups;
				// When the supplied flag count differs from the child count, false is inserted at
				// index 1 of the caller's list. For example, 3 flags for 4 children become 4, with
				// the later flags shifted by one.
				if(list!=null&&list.size()!=carChildGroups.length){
					list.add(1,false);
				}
				break;
			case 1:
				childrendata= quanxians;
				break;
			case 2:// 事故经过摄影
				// Type "1" selects accident_all; any other value selects accident_other.
				if (accidnetType.equals("1")) {
					childrendata = getResources().getStringArray(
							R.array.accident_all);
				}else
					childrendata = getResources().getStringArray(
							R.array.accident_other);
				break;
	
			case 3:
				childrendata = getResources().getStringArray(
						R.array.dip);
				break;
			case 4:
				childrendata = getResources().getStringArray(R.array.fire);
				break;
			case 5:
				childrendata = getResources().getStringArray(
						R.array.photo);
				break;
			default:
				break;
			}

			if(childrendata!=null){
				for (int j = 0; j < childrendata.length; j++) {
					group.childs.add(childrendata[j]);
					// iscomplete receives isbohui, and when it is true every child is marked true
					// whatever flags were given.
					if(iscomplete){
						group.compeleteTip.add(true);
					}else {						
						if(list!=null){
							// If the list is shorter than the children, get throws and that child
							// gets no flag. For example, 2 flags for 4 children leave compeleteTip
							// with only 2 entries.
							try {
								group.compeleteTip.add(list.get(j));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							group.compeleteTip.add(false);
						}
					}
				}
			}
			treeNodes.add(group);
		}
	}

	/**
	 * indexgroup is the last expanded group (-1 after a header click, 7 after onClickMenu).
	 * indexchild is the flat index of the last selection.
	 */
	private int indexgroup;
	private int indexchild;
	private int indexOpenGroup;
	public void setOnIndexItemClick(final OnIndexItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		mLeftindexEv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if(conditionlist==null&&groupPosition==1){
					return true;
				}else {					
					adapter.setSelectChildPosition(childPosition);
					// The flat index is the sum of the earlier groups' child counts plus
					// childPosition. Example: with groups of 4 and 3 children, group 2 child 1
					// gives 4 + 3 + 1 = 8. Returning false lets the list apply its default click
					// handling.
					int allposition =0;
					if(groupPosition==0){
						allposition= childPosition;
					}else {
						for (int i = 0; i < groupPosition; i++) {
							allposition += treeNodes.get(i).childs.size();
						}
						allposition += childPosition;
					}
					indexchild = allposition;
					itemClickListener.onIndexItemClick(groupPosition, allposition);
					return false;
				}
			}
		});
		mLeftindexEv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			@TargetApi(14)
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				if(conditionlist==null&&groupPosition==1){
					return true;
				}else {					
					// The click is always consumed, and the toggle is done here without animation.
					// Expanding fires onGroupExpand below.
					if (parent.isGroupExpanded(groupPosition)) {
						parent.collapseGroup(groupPosition);
					} else {
						parent.expandGroup(groupPosition, false);
					}
				}
				return true;
			}
		});
		mLeftindexEv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if (conditionlist==null&&groupPosition==1) {
					
				}else {					
					adapter.setSelectGroupPosition(groupPosition);
					int allposition = 0;
					// Re-expanding the last group reuses indexchild. Expanding any other group
					// collapses the rest, selects its first child, and reports that child's flat
					// index; with groups of 4 and 3 children, expanding group 2 gives 7.
					if(groupPosition==indexgroup){
						allposition= indexchild;
					}else {
						adapter.setSelectChildPosition(0);
						int count = mLeftindexEv.getExpandableListAdapter().getGroupCount();
						for (int i = 0; i < count; i++) {
							if(groupPosition !=i ){
								mLeftindexEv.collapseGroup(i);
							}
						}
						if(groupPosition==0){
							allposition= 0;
						}else {
							for (int i = 0; i < groupPosition; i++) {
								allposition += treeNodes.get(i).childs.size();
							}
						}
						indexchild = allposition;
					}
					indexgroup = groupPosition;
					isfirst = false;
					itemClickListener.onIndexGroupItemClick(allposition,groupPosition);
					// An expanded group takes the selection away from the header, so the header
					// returns to its unselected look.
					headerRl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					headerNum.setTextColor(android.graphics.Color.parseColor("#ff000000"));
					header.setTextColor(android.graphics.Color.parseColor("#ff000000"));	
					adapter.notifyDataSetChanged();
				}
			}
		});
		mLeftindexEv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// isfirst becomes true only when this collapse leaves no group open and the
				// collapsed group is 0. If any group is still open, it is cleared.
				boolean isexpen = false;
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if(mLeftindexEv.isGroupExpanded(i)){
						isexpen = true;
					}
				}
				if(!isexpen){
					if(groupPosition==0){
						isfirst = true;
					}
				}else {
					isfirst = false;
				}
			}
		});
		headerRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each collapse here fires onGroupCollapse. Setting group selection to -1 and
				// indexgroup to -1 means the next expansion of any group takes the full-reset
				// branch.
				int count = mLeftindexEv.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					mLeftindexEv.collapseGroup(i);
				}
				adapter.setSelectChildPosition(0);
				adapter.setSelectGroupPosition(-1);
				headerRl.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
				headerNum.setTextColor(android.graphics.Color.parseColor("#ffffffff"));
				header.setTextColor(mContext.getResources().getColor(R.color.white));
				itemClickListener.onIndexTest(0,0);
				isfirst = false;
				indexgroup = -1;
			}
		});
	}

	/**
	 * 点击中间显示信息
	 */
	public void onClickMenu(){
		// Collapses every group while summing all the child counts. The reported position is 2
		// plus that total; for groups holding 20 children in all, it is 22.
		int size = mLeftindexEv.getExpandableListAdapter().getGroupCount();
		int allsize = 0;
		for (int i = 0; i < size; i++) {
			allsize += mLeftindexEv.getExpandableListAdapter().getChildrenCount(i);
			mLeftindexEv.collapseGroup(i);
		}
		adapter.setSelectChildPosition(7);
		adapter.setSelectGroupPosition(7);
		itemClickListener.onIndexTest(1+1+allsize,1);
		headerRl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		headerNum.setTextColor(android.graphics.Color.parseColor("#ff000000"));
		header.setTextColor(android.graphics.Color.parseColor("#ff000000"));	
		isfirst = false;
		// Unless group 7 is the next one expanded, the expansion takes the reset branch.
		indexgroup = 7;
	}
	
	/**
	 * Set by the collapse listener; cleared on expand, on a header click and by onClickMenu.
	 */
	private boolean isfirst = false;
	/**
	 * The expand listener passes the flat index first and the group second to
	 * onIndexGroupItemClick. onIndexTest is called by the header row with (0, 0) and by
	 * onClickMenu.
	 */
	public interface OnIndexItemClickListener {
		void onIndexItemClick(int groupPosition, int pos);
		
		void onIndexGroupItemClick(int groupPosition,int index);
		
		void onIndexTest(int position,int allsize);
	}
}
