/*
 * Robolectric tests of the list screen XZPNelDuoAc, which reads JSON from its "data" extra. With
 * good data it adds a header and a RecyclerView of rows under R.id.root; without good data it
 * leaves the inflated layout alone. Logos are fetched through ListServer and land in the row views
 * after background work. The tests also cover row taps, the rate, share and back buttons, and
 * adapter filtering. Each test opens the screen through open(), which first clears the Picasso and
 * XZPTorManager singletons, and @After clears the proxy properties that ListServer sets.
 */
package com.evveren.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    /**
     * Two items, each with name, description, logo_url and pkg; the logo paths /a.png and /b.png
     * are the ones the first test serves.
     */
    private static final String DATA = "{\"data\":["
            + "{\"name\":\"Alpha\",\"description\":\"first\",\"logo_url\":\"http://logo.example/a.png\",\"pkg\":\"com.example.alpha\"},"
            + "{\"name\":\"Beta\",\"description\":\"second\",\"logo_url\":\"http://logo.example/b.png\",\"pkg\":\"com.example.beta\"}]}";
    /**
     * Store link prefix; the package name is appended, so a tap on Beta is expected to view STORE
     * + "com.example.beta".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Without this, a later test's requests would still go to the port of a server that is already
     * closed.
     */
    @After
    public void resetProxy() {
        ListServer.reset();
    }

    @Test
    public void listShowsHeaderAndRowsWithCroppedLogos() throws Exception {
        // A 120×60 PNG, with neither side equal to 80, so an 80×80 bitmap in the row proves the
        // loader resized and cropped it rather than keeping its own size.
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The same bytes serve both logo paths; any other path gets a 404.
        try (ListServer server = new ListServer(Map.of("/a.png", png.toByteArray(), "/b.png", png.toByteArray()))) {
            XZPNelDuoAc list = open(DATA);
            ViewGroup root = list.findViewById(R.id.root);
            // The header is child 0 of root, and the RecyclerView that rows() reads is child 1.
            assertEquals("更多優秀App推薦", ((TextView) root.getChildAt(0)).getText().toString());
            assertEquals(List.of("Alpha", "Beta"), texts(list, R.id.JnxrLabel));
            assertEquals(List.of("first", "second"), texts(list, R.id.LaqrtView));

            // Row 1 is Beta, whose logo is fetched from /b.png.
            ImageView logo = rows(list).getChildAt(1).findViewById(R.id.HxrView);
            // The logo is decoded off the main thread and delivered through the main looper, so
            // each round advances the looper clock by 250 ms and then sleeps 50 ms of real time,
            // for up to 100 rounds.
            for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }
            Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
            assertEquals(80, bitmap.getWidth());
            assertEquals(80, bitmap.getHeight());
        }
    }

    @Test
    public void withoutGoodDataTheLayoutStaysAsInflated() throws Exception {
        // null adds no extra at all, while "not json" adds an extra that cannot be parsed; both
        // must leave root holding only LtdmView.
        for (String data : new String[] {null, "not json"}) {
            XZPNelDuoAc list = open(data);
            ViewGroup root = list.findViewById(R.id.root);
            assertEquals(1, root.getChildCount());
            assertSame(list.findViewById(R.id.LtdmView), root.getChildAt(0));
        }
    }

    @Test
    public void rowTapOpensStorePageWhenSomethingCanOpenItThenSavesItemAndCloses() throws Exception {
        XZPNelDuoAc list = open(DATA);
        // Nothing resolves the store link yet, so no activity starts, but the tapped item is still
        // saved and the screen still finishes.
        rows(list).getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("com.example.alpha", XZPTorManager.DanLiFunc(list).getString("pkg"));
        assertEquals("http://logo.example/a.png", XZPTorManager.DanLiFunc(list).getString("logo"));
        assertTrue(list.isFinishing());

        // The finishing activity is still usable here because Robolectric has not destroyed it;
        // once a viewer resolves Beta's link, the tap starts it.
        canOpen(STORE + "com.example.beta");
        rows(list).getChildAt(1).performClick();
        assertViews(STORE + "com.example.beta", shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void rateOpensMarketElseWebPageElseNothing() throws Exception {
        // canOpen registrations add up within a test: first nothing resolves, then only the web
        // page, then both the web page and the market link, and the market link wins.
        XZPNelDuoAc list = open(null);
        StartApp.button(list, "評分").performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        canOpen(STORE + "com.evveren.app");
        StartApp.button(list, "評分").performClick();
        assertViews(STORE + "com.evveren.app", shadowOf(list).getNextStartedActivity());

        canOpen("market://details?id=com.evveren.app");
        StartApp.button(list, "評分").performClick();
        assertViews("market://details?id=com.evveren.app", shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void shareCopiesTextOrCancels() throws Exception {
        // The same share assertions as on the start screen, kept in StartScreenTest.
        StartScreenTest.assertShares(open(DATA));
    }

    @Test
    public void backFinishes() throws Exception {
        XZPNelDuoAc list = open(null);
        StartApp.button(list, "返回").performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void filterBindsMatchingRowsThenAllAgain() throws Exception {
        XZPNelDuoAc list = open(DATA);
        XZPenskter adapter = (XZPenskter) rows(list).getAdapter();
        // Rows are rebound only after the main looper runs, hence the idle after each filter
        // change.
        adapter.setGuolvStr("Bet");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("Beta"), texts(list, R.id.JnxrLabel));
        assertEquals(List.of("second"), texts(list, R.id.LaqrtView));
        canOpen(STORE + "com.example.beta");
        // After filtering, child 0 is Beta, so the tap must open Beta's page, not the page for
        // position 0 of the full list.
        rows(list).getChildAt(0).performClick();
        assertViews(STORE + "com.example.beta", shadowOf(list).getNextStartedActivity());

        // An empty filter string brings back every item.
        adapter.setGuolvStr("");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("Alpha", "Beta"), texts(list, R.id.JnxrLabel));
    }

    /**
     * setup() takes the activity through create, start and resume; the idle that follows runs work
     * those steps posted.
     */
    private static XZPNelDuoAc open(String data) throws ReflectiveOperationException {
        StartApp.startProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XZPNelDuoAc.class);
        if (data != null) {
            intent.putExtra("data", data);
        }
        XZPNelDuoAc list = Robolectric.buildActivity(XZPNelDuoAc.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static RecyclerView rows(XZPNelDuoAc list) {
        // Only tests that pass good data call this; with no data, root has a single child.
        return (RecyclerView) ((ViewGroup) list.findViewById(R.id.root)).getChildAt(1);
    }

    /**
     * Reads the TextView with this id from each attached row, in child order; rows that are not
     * attached are not counted.
     */
    private static List<String> texts(XZPNelDuoAc list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Installs an app that opens this link. */
    private static void canOpen(String uri) {
        // Registers a viewer for exactly this ACTION_VIEW intent and URI, so other links still
        // resolve to nothing.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Checks only the action and the URI, not which component was chosen.
     */
    private static void assertViews(String uri, Intent started) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }
}
