/*
 * Builds a themed dialog from one of two layouts, with a title, a message or a custom content
 * view, and up to two buttons. The Builder gathers texts, listeners and cancel flags. create()
 * inflates the layout, wires the button clicks, hides any button whose text was never set, and
 * applies the flags to a new CustomDialog. setLoading works on the positive text view that
 * create() stores, so it must come after create().
 */
package cn.melrivio.fyc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title, message;
		private View contentView;
		/**
		 * cancleStyle makes create() inflate custom_dialog_forsamebutton_layout instead of
		 * custom_dialog_layout.
		 */
		private boolean cancelable = true, canceledOnTouch = true,
				cancleStyle = false;
		private String positiveButtonText, negativeButtonText;
		private OnClickListener negativeButtonClickListener,
				positiveButtonClickListener;
		/**
		 * Assigned by create() only when positive text exists.
		 */
		private TextView confirmTv;

		/**
		 * 
		 * @param context
		 * @param cancle
		 *            true: use the same-button layout
		 */
		public Builder(Context context, Boolean cancle) {
			this.context = context;
			this.cancleStyle = cancle;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = positiveButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Not chainable; the flag takes effect only when create() runs.
		 */
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		
		public void setCanceledOnTouchOutside(boolean canceledOnTouch) {
			this.canceledOnTouch = canceledOnTouch;
		}
		
		/**
		 * Shows the loading animation to the right of the positive button text and starts it;
		 * confirmTv is null until create() has run with positive text set.
		 */
		public void setLoading() {
			AnimationDrawable anima = (AnimationDrawable)context
					.getResources().getDrawable(R.drawable.loading);
			confirmTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					anima, null);
			anima.start();
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// 加载布局
			View layout;
			if (cancleStyle) {
				layout = inflater.inflate(
						R.layout.custom_dialog_forsamebutton_layout, null);
			} else {
				layout = inflater.inflate(
						R.layout.custom_dialog_layout, null);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置标题
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// A click closes the dialog only when a message was set; with a content view the
			// dialog stays open unless the listener dismisses it. The listener then receives
			// BUTTON_POSITIVE.
			if (positiveButtonText!=null) {
				confirmTv = (TextView) layout.findViewById(R.id.positive_tv);
				((TextView) layout.findViewById(R.id.positive_tv))
				.setText(positiveButtonText);
				layout.findViewById(R.id.positive_layout).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (message!=null) {
								dialog.dismiss();
							}
							if (positiveButtonClickListener != null)
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
						}
					});
			} else {
				layout.findViewById(R.id.positive_layout).setVisibility(View.GONE);
			}
			// Same click rule as the positive button, reporting BUTTON_NEGATIVE.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.negative_tv))
				.setText(negativeButtonText);
				// 设置按钮监听
				layout.findViewById(R.id.negative_layout).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								if (message!=null) {
									dialog.dismiss();
								}
								if (negativeButtonClickListener != null)
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
							}
						});
			} else {
				layout.findViewById(R.id.negative_layout).setVisibility(View.GONE);
			}

			// When only the positive button shows, it gets equal left and right margins and a top
			// margin from dimension resources.
			if (layout.findViewById(R.id.negative_layout).getVisibility() == View.GONE
					&& layout.findViewById(R.id.positive_layout).getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.findViewById(R.id.positive_layout).getLayoutParams();
				int buttonTopMargin = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_button_margin_top);
				int positiveButtonLeftOrRightMargin = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_positive_button_margin_Left_or_right);
				params.setMargins(positiveButtonLeftOrRightMargin, buttonTopMargin, positiveButtonLeftOrRightMargin, 0);
				layout.findViewById(R.id.positive_layout).setLayoutParams(params);
			}


			// A message takes precedence; the content view is used only when no message is set,
			// and it replaces every child of the content container.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			// Installs the inflated layout as the dialog content, then applies the builder's
			// cancel flags.
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouch);
			return dialog;
		}
	}

}
