/*
 * Builds a themed dialog with a title, an optional message or custom view, up to two buttons and a
 * text field whose text callers read back. Callers set values on the nested Builder and then call
 * create(). That call inflates one of two layouts, wires the buttons and keeps the dialog and text
 * field in the builder, so getPlate and Dismiss work only after create(). The negative button
 * hides the keyboard and dismisses the dialog before its listener runs. The positive button only
 * calls its listener and leaves closing to the caller.
 */
package cn.melrivio.fyc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;

/**
 * Adds nothing to Dialog but constructors; all setup is done by Builder.create().
 */
public class PlateDialog extends Dialog {
    /**
     * create() uses this constructor with R.style.Dialog.
     */
    public PlateDialog(Context context, int theme) {
        super(context, theme);
    }

    public PlateDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * Used both to resolve string resources in the int setters and to inflate views and read
         * dimensions in create().
         */
        private Context context;
        // 标题
        private String title;
        // 消息
        private String message;
        // 输入框
        private EditText plateEt;
        // 是否能取消
        private boolean cancelable = true;
        // 是否能够被点击取消
        private boolean canceledOnTouch = true;
        // 输入框确定取消样式
        private boolean cancleStyle = false;
        // 确定按钮的文本
        private String positiveButtonText;
        // 取消按钮的文本
        private String negativeButtonText;
        /**
         * Used only when no message is set, because create() gives the message precedence.
         */
        private View contentView;
        private TextView confirmTv;
        /**
         * Either may be null: a positive click then does nothing, while a negative click still
         * dismisses the dialog.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener,
                negativeButtonClickListener;

        /**
         * Null until create() runs; each create() call replaces it, so Dismiss acts on the most
         * recently created dialog.
         */
        private PlateDialog dialog;

        /**
         * cancleStyle picks the layout in create(): true inflates plate_dialog_layout, false
         * inflates custom_dialog_layout. The Boolean is unboxed on assignment, so a null argument
         * throws NullPointerException.
         */
        public Builder(Context context, Boolean cancleStyle) {
            this.context = context;
            this.cancleStyle = cancleStyle;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, and the cast expects the resource to be a plain
            // string.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;

        }

        /**
         * 设置内容布局
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 获取车牌号
         *
         * @return
         */
        public String getPlate() {
            // Reads the field that create() looked up; before create() plateEt is null and this
            // throws NullPointerException.
            return plateEt.getText().toString();
        }

        /**
         * 关闭弹框
         */
        public void Dismiss() {
            // Hides the soft keyboard attached to the plate field, then closes the dialog; both
            // steps need create() to have run.
            Utils.HideKeyboard(context, plateEt);
            dialog.dismiss();
        }

        /**
         * 设置确定按钮
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // Text and listener are set together; a null listener keeps the button visible but
            // makes its clicks do nothing.
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置取消按钮
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            // The listener may be null; the button still closes the dialog because its click
            // handler calls Dismiss() first.
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置是否能返回健取消
         *
         * @param flag
         */
        public void setCancelable(boolean flag) {
            // Unlike the other setters this returns void and cannot be chained; the flag only
            // takes effect when create() applies it.
            cancelable = flag;
        }

        /**
         * 设置是否能点击周围取消
         *
         * @param canceledOnTouch
         */
        public void setCanceledOnTouchOutside(boolean canceledOnTouch) {
            // Applied at the end of create(), so calling this after create() leaves an existing
            // dialog unchanged.
            this.canceledOnTouch = canceledOnTouch;
        }

        /**
         * Create the custom dialog
         */
        public PlateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;
            // Every call makes a new dialog and stores it in the builder field that Dismiss uses.
            dialog = new PlateDialog(context, R.style.Dialog);

            // The two layouts are used interchangeably below, so both need the same view ids:
            // title, plate, positive and negative layouts and text views, message and content.
            if(cancleStyle){
                layout = inflater.inflate(R.layout.plate_dialog_layout, null);
            }else {
                layout = inflater.inflate(R.layout.custom_dialog_layout, null);
            }

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the confirm button

            plateEt = (EditText) layout.findViewById(R.id.plate);

            // A null text hides the whole positive area instead of showing an empty button. Clicks
            // are taken on positive_layout, not only on the text view.
            if (positiveButtonText != null) {
                confirmTv = (TextView) layout.findViewById(R.id.positive_tv);
                ((TextView) layout.findViewById(R.id.positive_tv))
                        .setText(positiveButtonText);

                layout.findViewById(R.id.positive_layout).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The dialog stays open after a positive click; the listener has
                                // to call Dismiss() to close it.
                                if (positiveButtonClickListener != null) {
                                    positiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                        });


            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positive_layout).setVisibility(
                        View.GONE);
            }


            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negative_tv))
                        .setText(negativeButtonText);

                layout.findViewById(R.id.negative_layout).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Dismisses first, so the listener runs with the dialog already
                                // closed. The field reference remains, so getPlate() still returns
                                // the typed text.
                                Dismiss();
                                if (negativeButtonClickListener != null) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });


            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negative_layout).setVisibility(
                        View.GONE);
            }

            // if only positive button just set Margin to BUTTON
            if (layout.findViewById(R.id.negative_layout).getVisibility() == View.GONE
                    && layout.findViewById(R.id.positive_layout)
                    .getVisibility() == View.VISIBLE) {

                // Only reached when the positive button stands alone. Its margins become the side
                // margin from custom_dialog_positive_button_margin_Left_or_right on left and
                // right, the top margin from custom_dialog_button_margin_top, and zero at the
                // bottom. For example, 20px and 10px give setMargins(20, 10, 20, 0). The cast
                // expects positive_layout to sit inside a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
                        .findViewById(R.id.positive_layout).getLayoutParams();

                int margTop = context
                        .getResources()
                        .getDimensionPixelSize(
                                R.dimen.custom_dialog_button_margin_top);
                int margLeftOrRight = context
                        .getResources()
                        .getDimensionPixelSize(
                                R.dimen.custom_dialog_positive_button_margin_Left_or_right);
                params.setMargins(margLeftOrRight, margTop, margLeftOrRight, 0);

                layout.findViewById(R.id.positive_layout)
                        .setLayoutParams(params);
            }
            // set the content message
            if (message != null) {
                // When a message and a content view are both set, the message is shown and the
                // content view is ignored.
                TextView messageTv = (TextView) layout.findViewById(R.id.message);
                messageTv.setText(message);
                messageTv.setVisibility(View.VISIBLE);
            } else if (contentView != null) {

                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

            }


            // Sets the whole layout as the dialog content, then applies the stored cancel flags,
            // so those flags must be set before create().
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouch);
            return dialog;
        }

    }


}
