package com.Prisalin.util;

import android.text.InputFilter;
import android.text.Spanned;

/** CreateUser's nick field: keeps only the characters that isNick accepts (0-9, a-z, A-Z, _). */
public class mInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder nick = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_')
				nick.append(c);
		}
		// null keeps the input as it came.
		return nick.length() == end - start ? null : nick;
	}
}
