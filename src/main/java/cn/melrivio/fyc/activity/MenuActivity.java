/*
 * Two grids of inspection menu items: base items and condition items. The activity runs inside a
 * CheckOrderActivity host reached through getParent. Initial items come from Gson JSON in the
 * BASE_CHECK and CONDITON_CHECK extras, or else from string arrays. When an adapter reports a
 * successful click, both adapters' current lists are serialized with Gson into ConfigHelper unless
 * the order is already submitted. They go under global keys and under keys suffixed with the order
 * number, or with the car plate when there is no order number, together with flag keys for the
 * clicked group. The lists are then passed to the host's initMenu.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.MenuBaseAdapter;
import cn.melrivio.fyc.adapter.MenuConditionAdapter;
import cn.melrivio.fyc.model.MenuModel;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.MaintenGridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseActivity {
	/**
	 * Declared here, this field hides any inherited field of the same name in code of this class;
	 * adapters and toasts get this activity.
	 */
	private Context context = MenuActivity.this;
	private MaintenGridView mBaseGv;
	private MaintenGridView mConditionGv;
	
	/**基本检测项*/
    protected ArrayList<MenuModel> basevaluelist = null;
    /**状况检测项*/
    private ArrayList<MenuModel> conditionvaluelist = null;
    /**基本检测项的适配器*/
    private MenuBaseAdapter mBaseAdapter;
    /**状况检测项的适配器*/
    private MenuConditionAdapter mConditionAdapter;
    /*用于保存下数据的工具类*/
    private ConfigHelper configHelper = null;
	private String checktype;
	/*记录从订单界面传入的车牌号，以此作为键将各个菜单项记录的选择项保存到sharedpreferences*/
	private String mCarPlate;
	/*基本项和状况项的键值*/
	public static final String BASE_CHECK = "basecheck";
	/*临时保存的键值*/
	public static final String TEM_BASE_CHECK = "tem_basecheck";
	/**
	 * Used alone as a global key, and with the TEM_ prefix plus a suffix; for example order "1001"
	 * gives "tem_conditiocheck1001".
	 */
	public static final String CONDITON_CHECK = "conditiocheck";
	public static final String TEM_CONDITON_CHECK = "tem_conditiocheck";
	public static final String EDIT_MENU = "edit_menu";

	/*记录是否点击了基本项和状况项*/
	private boolean clickBase = false;
	private boolean clickCondition = false;
	/**
	 * Flag keys: each gets the suffix and the value "true" once its group has been clicked.
	 */
	public static final String MENU_LABLE_CHECK_BASE = "menu_lable_check_base";
	public static final String MENU_LABLE_CHECK_CONDITION = "menu_lable_check_condition";
	public static final String MENU_SAVE_ITEM = "menu_save_item";

	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		gson = new Gson();
		//获取传入的检测类型
        checktype = getIntent().getStringExtra(ConfigHelper.CONFIG_TYPE);
		//从订单界面传入的车牌
		mCarPlate = getIntent().getStringExtra("car_plate");
		// When true, clicks still update the host but nothing is written to ConfigHelper.
		isSubmitted = getIntent().getBooleanExtra("is_submitted",false);
		// When this is empty, the car plate becomes the key suffix for the TEM_ and flag keys.
		mOrderNumber = getIntent().getStringExtra("order_numbre_info");

		// Absent or empty extras leave the list null, so initData builds the default items.
		if (getIntent().hasExtra(BASE_CHECK)) {
			String basecheck = getIntent().getStringExtra(BASE_CHECK);
			if (!TextUtils.isEmpty(basecheck)) {
				basevaluelist = gson.fromJson(basecheck, new TypeToken<List<MenuModel>>() { }.getType());
			}
		}
		if (getIntent().hasExtra(CONDITON_CHECK)) {
			String conditoncheck = getIntent().getStringExtra(CONDITON_CHECK);
			if (!TextUtils.isEmpty(conditoncheck)) {
				conditionvaluelist = gson.fromJson(conditoncheck, new TypeToken<List<MenuModel>>() { }.getType());
			}
		}
        configHelper = ConfigHelper.getInstance(this);
        initView();
        initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mBaseGv = (MaintenGridView) findViewById(R.id.base_gv);
		mConditionGv = (MaintenGridView) findViewById(R.id.condition_gv);

	}

	private String mOrderNumber;
	private boolean isSubmitted;
	private void initData() {

		//判断下是否是重新进入这个界面，如果这个数据不为空，那么就让它们沿用之前的状态;
		//否则的话，就只显示初始展示界面
		ArrayList<MenuModel> baseList;
		// Restored base items are copied into a new list; restored condition items are used as is.
		if(basevaluelist != null && basevaluelist.size() > 0 ) {
			baseList = new ArrayList<>();
			for(MenuModel base : basevaluelist) {
				baseList.add(base);
			}
		}else {
			String[] baseitems = getResources().getStringArray(R.array.base_other);
			baseList = new ArrayList<MenuModel>();
			for (int i = 0; i < baseitems.length; i++) {
				MenuModel baseModel = new MenuModel();
				// In a fresh list, the item at index 1 starts enabled and checked; all others keep
				// MenuModel defaults.
				if(i==1) {
					baseModel.setIsenabled(true);
					baseModel.setIscheck(true);
				}
				baseModel.setTitle(baseitems[i]);
				baseList.add(baseModel);
			}
		}
		mBaseAdapter = new MenuBaseAdapter(context, baseList, new MenuBaseAdapter.IItemOnClickListener() {
			@Override
			public void OnClick(boolean isclick) {
				clickBase = isclick;
				if(clickBase) {
					//将其存储下来
					Activity group = getParent();
					if(group != null && group instanceof CheckOrderActivity) {
						List<MenuModel> baseList = mBaseAdapter.getData();
						// mConditionAdapter is assigned later in initData, but clicks only arrive
						// after initData returns, so it is set by then.
						List<MenuModel> conditionList = mConditionAdapter.getData();
						//将选择的状态保存下来
						if(!isSubmitted) {
							configHelper.saveKey(BASE_CHECK,gson.toJson(baseList));
							configHelper.saveKey(CONDITON_CHECK,gson.toJson(conditionList));
							if(!TextUtils.isEmpty(mOrderNumber)) {
                                configHelper.saveKey(TEM_BASE_CHECK+mOrderNumber, gson.toJson(baseList));
                                configHelper.saveKey(TEM_CONDITON_CHECK+mOrderNumber, gson.toJson(conditionList));
								//保存图标的选中状态记录
								if (clickCondition) {
									configHelper.saveKey(MENU_LABLE_CHECK_CONDITION+mOrderNumber, "true");
								}
								if (clickBase) {
									configHelper.saveKey(MENU_LABLE_CHECK_BASE+mOrderNumber, "true");
								}
							}else {
                                configHelper.saveKey(TEM_BASE_CHECK+mCarPlate, gson.toJson(baseList));
                                configHelper.saveKey(TEM_CONDITON_CHECK+mCarPlate, gson.toJson(conditionList));
								//保存图标的选中状态记录
								if (clickCondition) {
									configHelper.saveKey(MENU_LABLE_CHECK_CONDITION+mCarPlate, "true");
								}
								if (clickBase) {
									configHelper.saveKey(MENU_LABLE_CHECK_BASE+mCarPlate, "true");
								}
							}
						}
						((CheckOrderActivity)group).initMenu(baseList, conditionList, 1, 1, clickBase, clickCondition);
						//重置点击状态
						clickBase = false;
					}
				}else {
					// A click that the adapter reports as false shows menu_failure, and nothing is
					// saved.
					Utils.showToast(context,R.string.menu_failure);
				}
			}
		});
		mBaseGv.setAdapter(mBaseAdapter);

		// Default condition items take titles from condition_other, and none is preselected.
		String[] coditionitems = getResources().getStringArray(R.array.condition_other);
		ArrayList<MenuModel> conditionList;
		if(conditionvaluelist != null && conditionvaluelist.size() > 0) {
			// The restored list is handed over directly, so the adapter works on the deserialized
			// instance.
			conditionList = conditionvaluelist;
		}else {
			conditionList = new ArrayList<MenuModel>();
			for (int i = 0; i < coditionitems.length; i++) {
				MenuModel conditionModel = new MenuModel();
				conditionModel.setTitle(coditionitems[i]);
				conditionList.add(conditionModel);
			}
		}
		// Mirrors the base listener, with the two flags' roles swapped.
		mConditionAdapter = new MenuConditionAdapter(context, conditionList, new MenuConditionAdapter.IItemOnClickListener() {
			@Override
			public void OnClick(boolean isclick) {
				clickCondition = isclick;
				if(clickCondition) {
					//将其存储下来
					Activity group = getParent();
					if(group != null && group instanceof CheckOrderActivity) {
						List<MenuModel> baseList = mBaseAdapter.getData();
						List<MenuModel> conditionList = mConditionAdapter.getData();
						//将选择的状态保存下来
						if(!isSubmitted) {
							configHelper.saveKey(BASE_CHECK,gson.toJson(baseList));
							configHelper.saveKey(CONDITON_CHECK,gson.toJson(conditionList));
                            if (!TextUtils.isEmpty(mOrderNumber)) {
                                configHelper.saveKey(TEM_BASE_CHECK+mOrderNumber, gson.toJson(baseList));
                                configHelper.saveKey(TEM_CONDITON_CHECK+mOrderNumber, gson.toJson(conditionList));
                                //保存图标的选中状态记录
                                if (clickCondition) {
                                    configHelper.saveKey(MENU_LABLE_CHECK_CONDITION+mOrderNumber, "true");
                                }
                                if (clickBase) {
                                    configHelper.saveKey(MENU_LABLE_CHECK_BASE+mOrderNumber, "true");
                                }
                            }else {
                                configHelper.saveKey(TEM_BASE_CHECK+mCarPlate, gson.toJson(baseList));
                                configHelper.saveKey(TEM_CONDITON_CHECK+mCarPlate, gson.toJson(conditionList));
                                //保存图标的选中状态记录
                                if (clickCondition) {
                                    configHelper.saveKey(MENU_LABLE_CHECK_CONDITION+mCarPlate, "true");
                                }
                                if (clickBase) {
                                    configHelper.saveKey(MENU_LABLE_CHECK_BASE+mCarPlate, "true");
                                }
                            }
						}
						((CheckOrderActivity)group).initMenu(baseList, conditionList, 1, 1, clickBase, clickCondition);
						// Reset so that a later base click does not rewrite the condition flag
						// key.
						clickCondition = false;
					}
				} else {
					Utils.showToast(context,R.string.menu_failure);
				}
			}
		});
		mConditionGv.setAdapter(mConditionAdapter);

	}
}
