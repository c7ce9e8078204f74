/*
 * Stand-in for class h of Tencent's SDK, which no package registry serves:
 * only the members that c and f call. d tests for text, a puts a non-empty
 * value, g encodes a record (Base64 of its UTF-8) and f decodes it again.
 */
package com.tencent.a.a.a.a;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class h {

	static boolean d(String str) {
		return str != null && str.trim().length() != 0;
	}

	static void a(JSONObject object, String name, String value) throws JSONException {
		if (d(value)) {
			object.put(name, value);
		}
	}

	static String g(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	static String f(String str) {
		if (!d(str)) {
			return null;
		}
		try {
			return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
