/*
 * An EditText that drops its focus when Back is pressed before the input method sees the key, and
 * then notifies an optional listener.
 */
package cn.melrivio.fyc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PanningEditText extends EditText {
	private IClearFocusListener mClearFocusListener = null;

	public PanningEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PanningEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanningEditText(Context context) {
		super(context);
	}

	public void setClearFocusListener(IClearFocusListener listener) {
		mClearFocusListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The key is still passed on to super, so the keyboard's own Back handling continues after
		// focus is cleared.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearFocus();
			if (mClearFocusListener != null) {
				mClearFocusListener.onClearFocus();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface IClearFocusListener {
		void onClearFocus();
	}
}
