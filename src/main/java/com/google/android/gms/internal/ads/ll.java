/*
 * Declares a single-method contract that converts an arbitrary object to a JSONObject and may
 * throw JSONException.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public interface ll {
    JSONObject zzb(Object obj) throws JSONException;
}
