/*
 * Stores string settings in one private SharedPreferences file through a single lazily created
 * instance whose editor is reused for every write. The file is opened from the first context
 * passed, and missing keys read back as an empty string.
 */
package com.evveren.app;

import android.content.Context;
import android.content.SharedPreferences;

public class XZPTorManager {

    private static XZPTorManager instance;
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;

    public static XZPTorManager DanLiFunc(Context context) {
        if (instance == null) {
            instance = new XZPTorManager(context);
        }
        return instance;
    }

    private XZPTorManager(Context context) {
        this.sp = context.getSharedPreferences("bawangdalu", Context.MODE_PRIVATE);
        this.edit = this.sp.edit();
        edit.apply();
    }

    public void putString(String key, String value) {
        edit.putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

}
