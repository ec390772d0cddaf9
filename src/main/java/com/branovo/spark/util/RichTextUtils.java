/*
 * Replaces spans of one style class in styled text with spans made by a caller-supplied converter.
 * It works on a copy, so the input is left as it was, and each new span keeps the original range
 * and flags.
 */
package com.branovo.spark.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;

public class RichTextUtils {
	
	public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
		ClickableSpan convert(A span);
	}

	/**
	 * 将一个span替换为另外一个span
	 */
	public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(Spanned spanned, Class<A> sourceCls, SpanConverter<A, B> converter) {
		// The SpannableString copy takes both the text and its spans, so the loop edits the copy
		// while the caller's Spanned is not changed.
		Spannable replaced = new SpannableString(spanned);
		A[] spans = replaced.getSpans(0, replaced.length(), sourceCls);

		for (A span : spans) {
			int start = replaced.getSpanStart(span);
			int end = replaced.getSpanEnd(span);
			// Start, end and flags are read before removeSpan, because a removed span no longer
			// reports its position.
			int flags = replaced.getSpanFlags(span);

			replaced.removeSpan(span);

			// Reusing the old flags keeps the same inclusive or exclusive behaviour at the range
			// edges for the new span.
			replaced.setSpan(converter.convert(span), start, end, flags);
		}
		return replaced;
	}
}
