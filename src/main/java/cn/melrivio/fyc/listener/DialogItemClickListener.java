package cn.melrivio.fyc.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * @ClassName: DialogItemClickListener
 * @Description: 对话框列表项点击
 * 
 */
public class DialogItemClickListener implements DialogInterface.OnClickListener {
	/**
	 * 当前context
	 */
	private Context context = null;

	/**
	 * 需要操作的view
	 */
	private View mView = null;

	/**
	 * 显示的列表内容
	 */
	private int mArrayId = 0;

	/**
	 * 列表项事件监听
	 */
	private IItemClickListener mListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前context
	 * @param mView
	 *            需要操作的view
	 * @param mArrayId
	 *            显示的列表内容
	 * @param listener
	 *            列表项事件监听
	 */
	public DialogItemClickListener(Context context, View mView, int mArrayId,
			IItemClickListener listener) {
		this.context = context;
		this.mView = mView;
		this.mArrayId = mArrayId;
		this.mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only a Button gets its label replaced; any other view is left as is. The text is taken
		// from the string array at the clicked index, so mArrayId must name the same array that
		// fills the dialog, or the index can point past its end or at the wrong text.
		if (mView instanceof Button) {
			String[] stringArray = context.getResources().getStringArray(
					mArrayId);
			((Button) mView).setText(stringArray[which]);
		}

		// The listener is optional, and it runs after the button label has been updated.
		if (mListener != null)
			mListener.onItemClick(which);
	}

	/**
	 * 
	 * @ClassName: IItemClickListener
	 * @Description: 列表项事件监听接口
	 * 
	 */
	public interface IItemClickListener {
		/**
		 * 列表项事件监听
		 * 
		 * @param selected
		 *            列表项index
		 */
		public void onItemClick(int selected);
	}

}
