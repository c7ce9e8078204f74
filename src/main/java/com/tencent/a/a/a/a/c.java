/*
 * Holds four values that are read from and written to JSON under the keys ui, mc, mid and ts, with
 * mid defaulting to "0" and ts to 0. The static parser fills a new instance only when h.d accepts
 * the input, and toString serializes through d().
 */
package com.tencent.a.a.a.a;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    String            c;

    String            a;

    String            b;

    long              d;

    public c() {
        this.a = null;
        this.b = null;
        this.c = "0";
        this.d = 0L;
    }

    /**
     * Never returns null: keys that are missing or JSON null keep their defaults, and after a
     * parse error the fields read before it stay set.
     */
    static c c(String json) {
        c result = new c();
        if (h.d(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("ui")) {
                    result.a = object.getString("ui");
                }
                if (!object.isNull("mc")) {
                    result.b = object.getString("mc");
                }
                if (!object.isNull("mid")) {
                    result.c = object.getString("mid");
                }
                if (!object.isNull("ts")) {
                    result.d = object.getLong("ts");
                }
            }
            catch (JSONException e) {
                Log.w("MID", e);

            }
        }

        return result;
    }

    public final String c() {
        return this.c;
    }

    private JSONObject d() {
        JSONObject object = new JSONObject();
        try {
            h.a(object, "ui", this.a);
            h.a(object, "mc", this.b);
            h.a(object, "mid", this.c);
            object.put("ts", this.d);
        }
        catch (JSONException e) {
            Log.w("MID", e);
        }
        return object;
    }

    @Override
    public final String toString() {
        return d().toString();
    }
}
