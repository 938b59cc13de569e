/*
 * Drops an insertion that is exactly a single line break such as "\n" or "\r\n". Returning null
 * keeps any other edit unchanged.
 */
package com.veltebex.android.layout;

import android.text.InputFilter;
import android.text.Spanned;

public final class SearchInputFilter implements InputFilter {

	@Override
	public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		if ((source.equals("\n")) || (source.equals("\r")) || (source.equals("\r\n")) || (source.equals("\n\r"))) {
			return "";
		} else {
			return null;
		}
	}
}
