/*
 * a(c) passes the serialized record through h.g to b(String), and e() parses h.f of b(), each only
 * when a() returns true.
 */
package com.tencent.a.a.a.a;

import android.content.Context;

public abstract class f {

	protected Context e = null;

	protected f(Context context) {
		this.e = context;
	}

	protected abstract boolean a();

	protected abstract String b();

	protected abstract void b(String data);

	public final void a(c info) {
		if (info == null) {
			return;
		}
		String str = info.toString();
		if (a())
			b(h.g(str));
	}

	public final c e() {
		String str = null;
		if (a()) {
			str = h.f(b());
		}
		return (str != null) ? c.c(str) : null;
	}
}
