/*
 * Robolectric tests of the start screen, launched the way the manifest's launcher filter starts
 * it. They check the initial layout, the start button's path through the interstitial to
 * XZPNeiRknVC, the share dialog, and the more-apps button. That button downloads a list through
 * ListServer and passes it to XZPNelDuoAc as the "data" extra. Because the download runs on a
 * thread of its own, nextStarted polls the main looper until an intent appears. assertShares and
 * SHARE_TEXT are also used by ListScreenTest.
 */
package com.evveren.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Expected both as the dialog's message and as the copied clip, on either screen.
     */
    static final String SHARE_TEXT =
            "我在玩這個遊戲,您也來玩吧。下載地址：https://play.google.com/store/apps/details?id=com.evveren.app";
    /**
     * A minimal list that must reach the next screen unchanged as the "data" extra.
     */
    private static final String LIST = "{\"data\":[{\"name\":\"Alpha\"}]}";

    @After
    public void resetProxy() {
        ListServer.reset();
    }

    @Test
    public void openShowsBannerHiddenSpinnerAndThreeButtons() throws Exception {
        // launch() resolves the activity from the manifest, so this check also pins which activity
        // the launcher filter names.
        Activity start = StartApp.launch();
        assertTrue(start instanceof XZPSouDenView);
        assertTrue(start.findViewById(R.id.MdtView) instanceof AdView);
        // The spinner starts out GONE.
        assertEquals(View.GONE, start.findViewById(R.id.HgdrtView).getVisibility());
        // The button text is the failure message, so a missing button is named.
        for (String text : new String[] {"開始", "分享", "更多App"}) {
            assertTrue(text, StartApp.button(start, text) != null);
        }
    }

    @Test
    public void startShowsSpinnerThenOpensNextScreenAndFinishes() throws Exception {
        Activity start = StartApp.launch();
        StartApp.button(start, "開始").performClick();
        // The spinner is visible right away, before any looper idle lets the interstitial's posted
        // callbacks run.
        assertEquals(View.VISIBLE, start.findViewById(R.id.HgdrtView).getVisibility());

        // Idling here lets the ad load and the dismissal callback run; only then are the spinner
        // hidden, the next screen started and this one finished.
        Intent next = nextStarted(start);
        assertEquals(XZPNeiRknVC.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, start.findViewById(R.id.HgdrtView).getVisibility());
        assertTrue(start.isFinishing());
        // The next screen builds from the started intent and stays open.
        assertFalse(Robolectric.buildActivity(XZPNeiRknVC.class, next).setup().get().isFinishing());
    }

    @Test
    public void shareCopiesTextOrCancels() throws Exception {
        assertShares(StartApp.launch());
    }

    /** The share dialog of either screen: its text, its copy button and its cancel button. */
    static void assertShares(Activity activity) {
        // Each click posts work, so the looper is idled before the clipboard, the toast or the
        // dialog state is read.
        StartApp.button(activity, "分享").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SHARE_TEXT, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("復製到剪貼板成功", ShadowToast.getTextOfLatestToast());

        // A second click builds a new dialog, which getLatestAlertDialog now returns.
        StartApp.button(activity, "分享").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsDownloadsListAndOpensItAsData() throws Exception {
        // Only /apps/list.json is served, reached through the CONNECT tunnel.
        try (ListServer server = new ListServer(Map.of("/apps/list.json", LIST.getBytes(StandardCharsets.UTF_8)))) {
            Activity start = StartApp.launch();
            StartApp.button(start, "更多App").performClick();
            Intent list = nextStarted(start);
            assertEquals(XZPNelDuoAc.class.getName(), list.getComponent().getClassName());
            assertEquals(LIST, list.getStringExtra("data"));
            // Unlike the start button, this path hides the spinner again and leaves the start
            // screen open.
            assertEquals(View.GONE, start.findViewById(R.id.HgdrtView).getVisibility());
            assertFalse(start.isFinishing());
        }
    }

    @Test
    public void moreAppsWithoutListOpensWithoutData() throws Exception {
        // A server that answers 404, then none listening at all.
        ListServer server = new ListServer(Map.of());
        Activity start = StartApp.launch();
        StartApp.button(start, "更多App").performClick();
        assertFalse(nextStarted(start).hasExtra("data"));

        server.close();
        StartApp.button(start, "更多App").performClick();
        Intent list = nextStarted(start);
        assertEquals(XZPNelDuoAc.class.getName(), list.getComponent().getClassName());
        assertFalse(list.hasExtra("data"));
        // Each click starts exactly one screen, with or without data.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** Runs the main looper until the screen starts another; rizideEvent works on a thread of its own. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen was started");
    }
}
