package com.smart.campus2.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: digits and one dot, at most two digits after the dot, no leading dot, no value
 * above MAX_VALUE.
 */
public class CashierInputFilter implements InputFilter {

	private static final int POINTER_LENGTH = 2;
	private static final double MAX_VALUE = Integer.MAX_VALUE;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length());
		if (result.isEmpty())
			return null;
		if (!result.matches("\\d+(\\.\\d{0," + POINTER_LENGTH + "})?"))
			return dest.subSequence(dstart, dend);
		return Double.parseDouble(result) > MAX_VALUE ? dest.subSequence(dstart, dend) : null;
	}
}
