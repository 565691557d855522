/*
 * Provides an EditText that runs every piece of typed or pasted text through a filter that drops
 * characters getIsEmoji flags, optionally followed by a length limit. Each constructor reads
 * android:maxLength from the XML attributes, when there are any, and installs the filters.
 */
package cn.melrivio.fyc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @ClassName CkbEditText
 * @TODO 重写的文本输入框，可以过滤部分特殊字符和表情，并且可以限定输入字符串的长度
 */
@SuppressLint("AppCompatCustomView")
public class CkbEditText extends EditText {

	/**
	 * -1 means no limit was given; only a positive value adds the length filter.
	 */
	int maxLength = -1;

	public CkbEditText(Context context) {
		super(context);
		addListener(null);
	}

	public CkbEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addListener(attrs);
	}

	public CkbEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addListener(attrs);
	}

	private void addListener(AttributeSet attrs) {
		if (attrs != null) {
			// The attribute is read from the android namespace; an absent attribute yields the -1
			// default.
			maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);
		}
		InputFilter emojiFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuffer buffer = new StringBuffer();
				char codePoint;
				for (int index = start; index < end; index++) {
					codePoint = source.charAt(index);
					if (!getIsEmoji(codePoint)) {
						buffer.append(codePoint);
					} else {
						// The character after a flagged one is skipped too, so a surrogate pair
						// goes as a unit. For 'a', U+D83D, U+DE00, 'b' the filter keeps 'a', drops
						// the high surrogate, skips its low half and keeps 'b', giving "ab".
						index++;
					}
				}

				// 返回过滤后的字符串
				if (source instanceof Spanned && buffer.length() == end - start) {
					SpannableString sp = new SpannableString(buffer);
					TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
					return sp;
				} else {
					return buffer;
				}
			}
		};

		if (maxLength > 0) {
			/**
			 * 定义InputFilter1的作用是过滤特殊字符和表情，InputFilter2的作用是限定输入长度
			 */
			setFilters(new InputFilter[] { emojiFilter, new InputFilter.LengthFilter(maxLength) });
		} else {
			/**
			 * 没有长度限制，只有输入字符的过滤功能
			 */
			setFilters(new InputFilter[] { emojiFilter });
		}

	}

	/**
	 * 获取字符的类型，看是否属于表情
	 * 
	 * @param codePoint
	 * @return
	 */
	public static boolean getIsEmoji(char codePoint) {
		// A char is at most 0xFFFF, so the last range never matches. Surrogates, 0xFFFE, 0xFFFF
		// and the control characters other than tab, line feed and carriage return are all
		// flagged.
		return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}

}
