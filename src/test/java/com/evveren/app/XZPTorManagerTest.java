/*
 * Checks that XZPTorManager.DanLiFunc writes strings into the private "bawangdalu"
 * SharedPreferences file and reads them back, after startProcess clears its cached instance.
 */
package com.evveren.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XZPTorManagerTest {
    @Test
    public void keepsStringsInBawangdaluPreferences() throws ReflectiveOperationException {
        StartApp.startProcess();
        Context context = RuntimeEnvironment.getApplication();
        XZPTorManager.DanLiFunc(context).putString("pkg", "com.example.beta");
        assertEquals("com.example.beta", XZPTorManager.DanLiFunc(context).getString("pkg"));
        assertEquals("com.example.beta", context.getSharedPreferences("bawangdalu", Context.MODE_PRIVATE).getString("pkg", null));
        // An absent key reads back as an empty string, not null.
        assertEquals("", XZPTorManager.DanLiFunc(context).getString("missing"));
    }
}
