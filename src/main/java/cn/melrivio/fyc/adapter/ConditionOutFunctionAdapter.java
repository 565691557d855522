/*
 * Binds a sectioned list of Function items for a detection form, where each item's value type
 * decides how its row looks and reacts. Type 1 rows show a numeric input whose text is written
 * back to the item and rated against 1.66 to pick a normal or abnormal result. Types 2, 3 and 11
 * show a result view whose clicks are handed to the listener. Rows sharing a header tag sit under
 * one sticky header built by getHeaderView. A submitted list disables inputs and result views, and
 * a nonzero status makes empty type 1 inputs show a tip icon.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Function;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.PanningEditText;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

/**
 * Serves the StickyListHeaders list view, which asks getHeaderId for each position and draws one
 * header for each run of equal ids.
 */
public class ConditionOutFunctionAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**Adapter依赖的数据*/
    private ArrayList<Function> mArrayData = new ArrayList<>();
    /**Activity的 Context*/
    private Context mContext;
    /**事件监听器*/
    public IItemOnClickListener mItemOnClickListener = null;
    /**列表是否被提交*/
    private boolean mIsSubmitted = false;
    /**状态，非0时未填写的输入项显示提示图标**/
    private int mStatus = 0;

    /**布局加载器*/
    private LayoutInflater mInflater = null;
    /**选择后要显示的值们*/
    private String[] mSelectValues = null;
    /**
     * ViewHolder类
     *
     */
    private final class ViewHolder {
        TextView titleTv = null;
        LinearLayout inputLayout = null;
        ImageView inputTipIv = null;
        PanningEditText resultPet = null;
        NewTextView resultTv = null;
        TextView unitTv = null;
        /**
         * The last watcher added to resultPet, kept so the next bind of this row can remove it
         * before adding its own.
         */
        TextWatcher resultWatcher = null;

    }

    /**
     * ViewHolder类
     *
     */
    private class HeaderViewHolder {
        TextView title;
    }

    /**
     * 构造器
     * @param context
     * @param arrayData
     */
    public ConditionOutFunctionAdapter(Context context, ArrayList<Function> arrayData, boolean
            isSubmitted, int status, IItemOnClickListener itemOnClickListener) {
        this.mContext = context;
        this.mArrayData = arrayData;
        this.mItemOnClickListener = itemOnClickListener;
        this.mIsSubmitted = isSubmitted;
        this.mStatus = status;
        // The inflater is used only for header views; item rows are inflated with View.inflate.
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 取得数据
     * @return
     */
    public ArrayList<Function> getData() {
        return mArrayData;
    }
    @Override
    public int getCount() {
        return mArrayData.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, which the watcher, touch and click handlers check for
        // before using the item.
        if (position < mArrayData.size()) {
            return mArrayData.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder = null;
        // A final copy of holder, so the anonymous listeners below can reach this row's views.
        final ViewHolder viewHolder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext ,R.layout.detection_item, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.subject_tv);
            holder.inputLayout = (LinearLayout) convertView.findViewById(R.id.input_result_layout);
            holder.inputTipIv = (ImageView) convertView.findViewById(R.id.input_tip_iv);
            holder.resultPet = (PanningEditText) convertView.findViewById(R.id.input_result_et);
            holder.resultTv = (NewTextView) convertView.findViewById(R.id.detection_result_tv);
            holder.unitTv = (TextView) convertView.findViewById(R.id.unit_tv);
            // The holder is kept in the view's tag, so a reused convertView skips the findViewById
            // calls.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();

        }
        final Function function = (Function)getItem(position);
        viewHolder = holder;

        holder.titleTv.setText(function.getTitle());
        // Visibility and enabled state are reset before the type switch because a reused row may
        // still carry the settings of an item of another type.
        holder.inputLayout.setVisibility(View.GONE);
        holder.inputTipIv.setVisibility(View.GONE);
        holder.resultTv.setEnabled(true);
        if (function.getValueType() == 1) { // 胎面、轮胎部分
            holder.inputLayout.setVisibility(View.VISIBLE);
            holder.resultTv.setEnabled(false);
            if (position < getCount()) {
                holder.unitTv.setText(mContext.getString(R.string.tire_attrition_unit));
                holder.resultPet.setInputType(EditorInfo.TYPE_CLASS_NUMBER
                        | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL); // 设置不能输入负号
                // At bind time the stored text picks the result: "1.5" gives index 2 (abnormal),
                // and "1.7" or an empty value gives index 1 (normal). Text that fails to parse
                // leaves num at 0 and so gives index 2.
                float num = 0;
                int selectIndex = 1;
                if(!TextUtils.isEmpty(function.getStrValue())) {
                    try{
                        num=Float.parseFloat(function.getStrValue());
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    if (num>=1.66f) {// 大于等于1.66为正常，小于为异常
                        selectIndex = 1;
                    } else {
                        selectIndex = 2;
                    }
                } else {
                    selectIndex = 1;
                }
                holder.resultTv.setSelectItem(function.getResId(), selectIndex, 0);
                holder.resultTv.setTag(position);
                // For this type the result view only displays a state; it follows the typed number
                // rather than taking clicks.
                holder.resultTv.setOnClickListener(null);

                holder.resultPet.setText(function.getStrValue());
                int pos = 0;
                if (!TextUtils.isEmpty(function.getStrValue())) {
                    pos = function.getStrValue().length();
                }
                // Puts the cursor after the restored text, e.g. at 4 for "1.70".
                holder.resultPet.setSelection(pos);

                if (!mIsSubmitted) {
                    // The tip icon appears only when a nonzero status is set and the value is
                    // empty; submitted lists never show it.
                    if (mStatus != 0 && TextUtils.isEmpty(function.getStrValue()))
                    {
                        holder.inputTipIv.setVisibility(View.VISIBLE);
                    }
                    holder.resultPet.setEnabled(true);
                    holder.resultPet.setTag(position);
                    // Restores focus from the item's flag, which the touch listener sets, so focus
                    // follows the item rather than whichever reused view now shows it.
                    if (function.isRequestFocus()) {
                        holder.resultPet.requestFocus();
                    } else {
                        holder.resultPet.clearFocus();
                    }

                    // The watcher from an earlier bind is removed from the recycled EditText before
                    // a new one is added. It reads the current tag to find the item and does not
                    // use the captured position.
                    if (null != holder.resultWatcher) {
                        holder.resultPet.removeTextChangedListener(holder.resultWatcher);
                    }
                    holder.resultWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Returns while the field is not shown on screen, leaving the data
                            // untouched for text set on a hidden field.
                            if (!viewHolder.resultPet.isShown()) {
                                return;
                            }
                            int index = Integer.valueOf(viewHolder.resultPet.getTag().toString());
                            final Function func = (Function) getItem(index);
                            if (null == func) {
                                return;
                            }
                            if (func.getValueType() == 1)
                            { //胎面、轮胎部分,不用检测是否是自己的，利用position改变EditText里的值即可
                                if (null != mItemOnClickListener) {
                                    // The listener hears of every change before the value is
                                    // cleaned or stored.
                                    mItemOnClickListener.onChanged();
                                }
                                String newValue = s.toString().trim();
                                // Every dot is removed when the text starts with one, e.g. ".5"
                                // becomes "5" and ".5.2" becomes "52". The setText call runs this
                                // watcher again on the cleaned text, and the current call then
                                // goes on with newValue.
                                if (!TextUtils.isEmpty(newValue) && newValue.startsWith(".")) {
                                    newValue = newValue.replace(".", "");
                                    viewHolder.resultPet.setText(newValue);
                                }
                                func.setStrValue(newValue);

                                if (!TextUtils.isEmpty(newValue)) {
                                    float num = 0;
                                    try{
                                        num=Float.parseFloat(func.getStrValue());
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                    // 最多保留两位小数
                                    int loc = newValue.indexOf(".");
                                    int length = newValue.length();
                                    // Keeps at most two decimals. For "1.234", loc is 1 and the
                                    // length 5 exceeds 4, so the value becomes "1.23"; it is
                                    // stored, written back and the cursor moved to the end, then
                                    // num is parsed again from the cut value.
                                    if (loc > -1 && length > loc + 3) {
                                        String value = newValue.substring(0, loc + 3);
                                        func.setStrValue(value);
                                        viewHolder.resultPet.setText(value);
                                        viewHolder.resultPet.setSelection(value.length());

                                        try {
                                            num = Float.parseFloat(func.getStrValue());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Uses the same 1.66 threshold as at bind time, but the
                                    // options come from the fixed two-value array rather than the
                                    // item's resource id.
                                    int selectIndex = 1;
                                    if (num >= 1.66f){
                                        // 大于等于1.66为正常，小于为异常
                                        selectIndex = 1;
                                    } else {
                                        selectIndex = 2;
                                    }
                                    viewHolder.resultTv.setSelectItem(R.array.funciton_two_select_values,
                                            selectIndex, 0);
                                } else {
                                    // Empty input counts as normal, index 1.
                                    final int selectIndex = 1;
                                    viewHolder.resultTv.setSelectItem(R.array.funciton_two_select_values,
                                            selectIndex, 0);
                                }

                                // An empty value shows the tip only under a nonzero status, and
                                // any value hides it; an empty value with status 0 leaves the icon
                                // as it was.
                                if (mStatus != 0 && TextUtils.isEmpty(func.getStrValue())) {
                                    viewHolder.inputTipIv.setVisibility(View.VISIBLE);
                                }
                                else if (!TextUtils.isEmpty(func.getStrValue())) {
                                    viewHolder.inputTipIv.setVisibility(View.GONE);
                                }
                            }
                        }
                    };
                    // The new watcher is added after the stored value has been set during this
                    // bind, so restoring that text does not fire it.
                    holder.resultPet.addTextChangedListener(holder.resultWatcher);
                }
                else {
                    holder.resultPet.setEnabled(false);
                }
            }
            // Returns false in every case, so the EditText still receives the touch and handles
            // focus and the cursor itself.
            holder.resultPet.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (viewHolder.resultPet.isEnabled() && viewHolder.resultPet.isShown()) {
                        int index = Integer.valueOf(viewHolder.resultPet.getTag().toString());
                        final Function func = (Function)getItem(index);
                        if (null == func) {
                            return false;
                        }
                        if (func.getValueType() != 1)
                        {
                            return false;
                        }

                        // Moves the focus flag to the touched item: every type 1 item is cleared
                        // first and this one set afterwards, so at most one item carries it.
                        int count = getCount();
                        for (int i = 0; i < count; i++) {
                            Function other = (Function)getItem(i);
                            if (null != other && other.getValueType() == 1) {
                                other.setRequestFocus(false);
                            }
                        }
                        func.setRequestFocus(true);
                    }
                    return false;
                }
            });
            // When the field reports that its focus was cleared, every type 1 item drops its flag,
            // so a later bind does not pull focus back.
            holder.resultPet.setClearFocusListener(new PanningEditText.IClearFocusListener() {
                @Override
                public void onClearFocus() {
                    int count = getCount();
                    for (int i = 0; i < count; i++) {
                        final Function func = (Function) getItem(i);
                        if (null != func && func.getValueType() == 1) {
                            func.setRequestFocus(false);
                        }
                    }
                }
            });
        }
        else if (function.getValueType() == 3)
        {
            // Type 3 chooses its text by value: 1 picks the first string with the flag true, 3
            // picks the third, and any other value picks the second.
            int resId = function.getResId();
            if (!mIsSubmitted) {
                holder.resultTv.setEnabled(true);
                holder.resultTv.setTag(position);
                // The click resolves the item from the view's tag at click time and hands it to
                // the listener; nothing happens without a listener or a valid item.
                holder.resultTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (null == obj || !(obj instanceof Integer)) {
                            return;
                        }
                        int index = Integer.valueOf(v.getTag().toString());
                        Function function = (Function)getItem(index);
                        if (null == function || null == mItemOnClickListener) {
                            return;
                        }
                        mItemOnClickListener.onClick(function);
                    }
                });
            }
            else {
                holder.resultTv.setEnabled(false);
            }

            // The item's resource id must name a string array with at least three entries for the
            // lookups below.
            String[] selectValues = mContext.getResources().getStringArray(resId);
            if(function.getValue() == 1){
                holder.resultTv.initDrawable(selectValues[0], true);
            }else if(function.getValue() == 3){
                holder.resultTv.initDrawable(selectValues[2], false);
            }else{
                holder.resultTv.initDrawable(selectValues[1], false);
            }
        }
        else if (function.getValueType() == 2)
        {
            int resId = function.getResId();
            if (!mIsSubmitted) {
                holder.resultTv.setEnabled(true);
                holder.resultTv.setTag(position);
                holder.resultTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (null == obj || !(obj instanceof Integer)) {
                            return;
                        }
                        int index = Integer.valueOf(v.getTag().toString());
                        Function function = (Function) getItem(index);
                        if (null == function || null == mItemOnClickListener) {
                            return;
                        }
                        mItemOnClickListener.onClick(function);
                    }
                });
            }
            else {
                holder.resultTv.setEnabled(false);
            }

            String[] selectValues = mContext.getResources().getStringArray(resId);
            if (function.getValue() == 1) {
                holder.resultTv.initDrawable(selectValues[0], true);
            } else{
                // Values map to array slots by subtracting one, e.g. value 4 shows
                // selectValues[3]. The value must lie between 1 and the array length.
                final int index = function.getValue() - 1;
                holder.resultTv.initDrawable(selectValues[index], false);
            }
        }
        else if (function.getValueType() == 11)
        {
            function.getResId();
            if (!mIsSubmitted) {
                holder.resultTv.setEnabled(true);
                holder.resultTv.setTag(position);
                holder.resultTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (null == obj || !(obj instanceof Integer)) {
                            return;
                        }
                        int index = Integer.valueOf(v.getTag().toString());
                        Function function = (Function)getItem(index);
                        if (null == function || null == mItemOnClickListener) {
                            return;
                        }
                        mItemOnClickListener.onClick(function);
                    }
                });
            }
            else {
                holder.resultTv.setEnabled(false);
            }

            // Type 11 passes the resource id and the value straight to the result view, which
            // picks what to display.
            holder.resultTv.setSelectItem(function.getResId(), function.getValue());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Items sharing a header tag are grouped under one header, so the order of tags in the
        // list decides where headers appear.
        return mArrayData.get(position).getHeaderTag();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (null == convertView) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.guise_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Positions past the end keep whatever title the view already held.
        if (position < mArrayData.size()) {
            String title = mArrayData.get(position).getHeaderName();
            holder.title.setText(title);
        }

        return convertView;
    }

    /**
     * Rows call onChanged on each text edit of a type 1 field, and call onClick with the item when
     * a result view of type 2, 3 or 11 is clicked.
     */
    public interface IItemOnClickListener {
        void onChanged();
        void onClick(Function item);
    }
}
