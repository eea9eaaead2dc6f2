/*
 * Drives ZzzmainActivity under Robolectric against a loopback HTTP server that plays the remote
 * switch, and against AppConnect, whose balance starts at 0. Each test starts the activity, then
 * taps the enter button, feeds balance replies or sends back presses. It then checks whether
 * AppEntry was started, which dialog is showing, or what AppConnect logged. The server and proxy
 * properties are set before each test and cleared after it. Balances are set by reflection on
 * AppConnect's private points field.
 */
package com.sysario.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.air.HellTheDungeon.AppEntry;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import cn.waps.AppConnect;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZzzmainActivityTest {
    /**
     * Counts switch requests, so a test can prove the switch was never asked.
     */
    private final AtomicInteger switchRequests = new AtomicInteger();
    /**
     * The body and status sent for every switch request; volatile because the server's thread
     * reads what the test thread writes.
     */
    private volatile String switchText = "open";
    private volatile int switchStatus = 200;
    private HttpServer server;
    private Context app;

    /** Serves the switch on loopback, reached through the JVM's proxy settings. */
    @Before
    public void serveSwitch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The proxy properties send plain HTTP requests to this server, which answers any request
        // whose path starts with this context.
        server.createContext("/offer/switch.txt", exchange -> {
            switchRequests.incrementAndGet();
            byte[] body = switchText.getBytes("UTF-8");
            exchange.sendResponseHeaders(switchStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopSwitch() {
        server.stop(0);
        // Without a proxy host, HttpURLConnection ignores the leftover port, so clearing the host
        // alone turns the proxy off.
        System.clearProperty("http.proxyHost");
        AppConnect.getInstance(app).close(); // the next test starts a new, unpaid session
    }

    private static ZzzmainActivity start() {
        return Robolectric.buildActivity(ZzzmainActivity.class).setup().get();
    }

    private static void tap(Activity activity) {
        activity.findViewById(R.id.main2).performClick();
    }

    private static void assertEnteredGame(Activity activity) {
        // The game counts as entered only when the next started intent names AppEntry and the
        // activity has finished itself.
        assertEquals(AppEntry.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog shownDialog(String title, String message) {
        // Idling the main looper first runs any posted work, so a dialog shown through the queue
        // is on screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted before checking that the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static boolean logged(String message) {
        // Matches by prefix because AppConnect's messages may carry text after the method name, as
        // showAppOffers does.
        return ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    /** Only tests play a paid balance, through the stand-in's field. */
    private Field points() throws Exception {
        Field points = AppConnect.class.getDeclaredField("points");
        points.setAccessible(true);
        return points;
    }

    private SharedPreferences score() {
        return app.getSharedPreferences("score", Context.MODE_PRIVATE);
    }

    private static String daysFromToday(int days) {
        // LocalDate.toString gives the yyyy-MM-dd form that the tests expect LastTime to hold.
        return LocalDate.now().plusDays(days).toString();
    }

    @Test
    public void launcherOpensWithoutTitleAndTheButton() {
        assertEquals(ZzzmainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        ZzzmainActivity activity = start();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("进入游戏", ((Button) activity.findViewById(R.id.main2)).getText().toString());
    }

    @Test
    public void offlineTapEntersTheGameWithoutAskingTheSwitch() {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ZzzmainActivity activity = start();
        tap(activity);
        assertEnteredGame(activity);
        assertEquals(0, switchRequests.get());
    }

    @Test
    public void switchGatesOnlyForOpenInAnyCase() {
        // Upper case still counts as open, so the tap starts nothing and the gate takes over.
        switchText = "OPEN";
        ZzzmainActivity gated = start();
        tap(gated);
        assertNull(shadowOf(gated).getNextStartedActivity());

        // Other text, "open" with an error status, and nothing listening leave the gate off.
        Runnable[] offs = {() -> switchText = "opened", () -> { switchText = "open"; switchStatus = 500; }, () -> server.stop(0)};
        // The cases pile up: the first sets the text to "opened", the second restores "open" but
        // answers 500, and the third stops the server so nothing listens.
        for (Runnable off : offs) {
            off.run();
            ZzzmainActivity activity = start();
            tap(activity);
            assertEnteredGame(activity);
        }
    }

    @Test
    public void activationDialogLeadsToTheOfferWall() {
        tap(start());
        // The positive button of the activation dialog opens the offer wall, seen through its log
        // line.
        press(shownDialog("[请先激活游戏]", "尊敬的用户 ,本游戏需要免费下载应用以获得100个金币才能继续游戏。"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged("showAppOffers"));
    }

    @Test
    public void balanceReplyPromptsBelowHundredAndEntersFromHundred() {
        ZzzmainActivity activity = start();
        // A balance of 0 and a failed reply both leave the screen without a dialog, unlike the 99
        // below.
        activity.getUpdatePoints("金币", 0);
        activity.getUpdatePointsFailed("failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        activity.getUpdatePoints("金币", 99);
        // 99 held, so 100 - 99 = 1 coin is still needed; confirming opens the offer wall and does
        // not enter the game.
        press(shownDialog("提示", "您已经获得99金币,您还需要获得1金币,继续加油!"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged("showAppOffers"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 100 or more enters the game at once.
        activity.getUpdatePoints("金币", 100);
        assertEnteredGame(activity);
    }

    @Test
    public void resumeChargesSevenPointsForEachWholeDay() throws Exception {
        points().setInt(AppConnect.getInstance(app), 50);
        // The first run stores today; the same day and a future date keep the date. None charges.
        for (int days : new int[] {0, 0, 2}) {
            if (score().contains("LastTime")) {
                score().edit().putString("LastTime", daysFromToday(days)).commit();
            }
            start();
            assertEquals(50, points().getInt(AppConnect.getInstance(app)));
            assertEquals(daysFromToday(days), score().getString("LastTime", null));
        }
        // Three days back: 3 × 7 = 21 points are spent, 50 - 21 = 29, and LastTime moves to today.
        score().edit().putString("LastTime", daysFromToday(-3)).commit();
        start();
        assertEquals(29, points().getInt(AppConnect.getInstance(app)));
        assertEquals(daysFromToday(0), score().getString("LastTime", null));
    }

    @Test
    public void backAsksBeforeLeaving() {
        ZzzmainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A whole down-and-up press only shows the confirm dialog.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        AlertDialog dialog = shownDialog("提示", "您确定离开吗?");
        assertFalse(activity.isFinishing()); // a whole press waits for the answer
        // A repeated down event (repeat count 1) opens no second dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, back.getEventTime(), 1));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The negative button dismisses the dialog and keeps the activity.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // A fresh down event asks again, and the positive button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(shownDialog("提示", "您确定离开吗?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyClosesTheOfferWallSession() {
        // Destroying the activity must close the AppConnect session, which logs "close".
        Robolectric.buildActivity(ZzzmainActivity.class).setup().destroy();
        assertTrue(logged("close"));
    }
}
