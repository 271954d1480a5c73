/*
 * Small helpers that keep no state. One converts dp to pixels and one resolves a picture Uri to a
 * file path through the media store. The third reduces a name to the one-letter index key that the
 * city letter bar uses. For that key, the fixed CITY_INITIALS table is consulted before pinyin4j,
 * so for its characters the table always wins.
 */
package com.melretia.damei.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CommonUtils {

	/**
	 * First characters that read differently in city names than pinyin4j's first reading
	 * (重庆 not zhong, 厦门 not sha, 长沙 not zhang).
	 */
	private static final Map<Character, String> CITY_INITIALS = new HashMap<Character, String>();
	static {
		CITY_INITIALS.put('重', "C");
		CITY_INITIALS.put('厦', "X");
		CITY_INITIALS.put('长', "C");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The file path behind a picked or shot picture. A file: Uri is its own path; a content: Uri
	 * is looked up in the media store, and if the store has no path for it, its Uri path is
	 * returned.
	 */
	public static String getRealPathFromURI(Uri contentUri, ContentResolver cr) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the DATA column is asked for; the checks below cover a null cursor, a missing
		// column and an empty result.
		Cursor cursor = cr.query(contentUri, proj, null, null, null);
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex gives -1 for a missing column, and moveToFirst is false when no
				// row came back.
				if (column >= 0 && cursor.moveToFirst()) {
					String path = cursor.getString(column);
					if (path != null) {
						return path;
					}
				}
			} finally {
				// Closed in finally so the cursor is released on the early return too.
				cursor.close();
			}
		}
		// Reached when the query gave no cursor, no row or a null path.
		return contentUri.getPath();
	}

	/**
	 * The index letter of a name: the upper-case first letter of its first character's pinyin, as
	 * MyLetterListView shows them ("北京" gives "B"). A Latin first letter is upper-cased; any
	 * other first character gives "#".
	 */
	public static String chineseToPinYin(String chinese) {
		if (chinese == null || chinese.length() == 0) {
			return "#";
		}
		char first = chinese.charAt(0);
		String initial = CITY_INITIALS.get(first);
		if (initial != null) {
			return initial;
		}
		// pinyin4j returns null for a character that is not Chinese, such as a Latin letter or a
		// digit; for a character with several readings, only the first array element is used.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
			// The first letter of the first reading is kept: 北 reads "bei3", giving "B". Locale.US
			// keeps upper-casing independent of the device locale.
			return pinyins[0].substring(0, 1).toUpperCase(Locale.US);
		}
		// Only ASCII letters count here; digits, punctuation and other scripts fall through to
		// "#", the last key on the letter bar.
		if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
			return String.valueOf(first).toUpperCase(Locale.US);
		}
		return "#";
	}
}
