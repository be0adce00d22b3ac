/*
 * Input filter that drops each new character found in the owner's allowedChars and keeps the rest;
 * returning null when nothing was dropped leaves the edit as typed.
 */
package com.solvavo.api.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public final class ForbiddenCharsFilter implements InputFilter {

	private TextInputView owner;

	public ForbiddenCharsFilter(TextInputView owner) {
		this.owner = owner;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder(end - start);
		boolean validFlag = true;

		for (int i = start; i < end; i++) {
			char currentChar = source.charAt(i);

			if (!owner.allowedChars.contains("" + currentChar)) {
				sb.append(currentChar);
			}
			else {
				validFlag = false;
			}
		}
		
		if (validFlag) {
			return null;
		}

		// For styled input the kept characters are wrapped in a SpannableString, and spans from
		// the source are copied onto it.
		if (source instanceof Spanned) {
			SpannableString sp = new SpannableString(sb);
			TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
			return sp;
		}
		else {
			return sb;
		}
	}
}
