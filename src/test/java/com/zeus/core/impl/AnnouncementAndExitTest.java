/*
 * Drives several SDK flows on Robolectric activities and checks the dialogs they show, the
 * requests the backend server recorded and the database rows they leave. Most tests begin with
 * game(), which builds an activity and passes it through ZeusPlatform's onCreate and onResume.
 * Dialogs are found with ShadowDialog.getLatestDialog() and their views by resource name, so tests
 * press buttons and read texts as a user would. Virtual time on the main looper (idleFor) drives
 * count-downs and away-time checks, while idleReal waits on wall-clock time so background work can
 * finish. The database is reopened before each test, and the game-exit listener is cleared after
 * each one.
 */
package com.zeus.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.NotificationMessageModel;
import com.zeus.core.impl.common.exit.ExitGame;
import com.zeus.core.impl.common.exit.ExitGameDialog;
import com.zeus.core.impl.common.market.CommentManager;
import com.zeus.core.impl.common.update.UpdateManager;
import com.zeus.core.impl.common.update.UpdateProgressDialog;
import com.zeus.core.impl.notification.NotificationMessageDialog;
import com.zeus.core.impl.notification.NotificationMessageManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.share.impl.core.ShareManager;
import com.zeus.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Announcements, exit, version update, permissions, share / rate for a reward. */
public class AnnouncementAndExitTest extends SdkTestBase {

    @Before
    public void freshDatabase() {
        // ZeusDbManager is a singleton that keeps the database of the first Application of this JVM: reopen it on this one's
        ZeusDbManager.getInstance().destroy();
        // Must follow destroy() so that init opens the database on this test's Application
        // context.
        ZeusDbManager.getInstance().init(ZeusSDK.getInstance().getContext());
    }

    @After
    public void tearDown() {
        // Cleared so that a listener set by one test is never called during the next.
        ApplicationHelper.setOnGameExitListener(null);
    }

    // ---------------------------------------------------------------- announcements

    @Test
    public void announcementsArePagedByImportanceAndCounted() {
        Activity game = game();
        NotificationMessageManager.showNotificationMessage(game);
        Dialog d = awaitDialog(NotificationMessageDialog.class);
        // The announcement request carries the SDK's app key as a parameter.
        assertEquals("zeus_sample_app_key", last("zeus_load_game_message").params.get("appKey"));
        assertEquals("维护公告", text(d, "zeus_dialog_notification_message_title"));   // importance 1 first
        assertEquals("1/2", text(d, "zeus_dialog_notification_message_page"));
        // On page 1 of 2 the close button is hidden, and confirm moves to the next page.
        assertEquals(View.GONE, view(d, "zeus_dialog_notification_message_close").getVisibility());
        view(d, "zeus_dialog_notification_message_btn_confirm").performClick();
        assertEquals("新版本活动", text(d, "zeus_dialog_notification_message_title"));
        assertEquals("2/2", text(d, "zeus_dialog_notification_message_page"));
        view(d, "zeus_dialog_notification_message_close").performClick();
        assertFalse(d.isShowing());
        // The show counts are written off the main thread, so the test waits until both rows reach
        // 1.
        await(() -> count(1) == 1 && count(2) == 1);
        // A show time stamp is stored when an announcement has been displayed.
        assertTrue(ZeusDbManager.getInstance().queryNotificationMessageModel(2).getMessageShowTime() > 0);
    }

    @Test
    public void announcementShowRulesOnceDailyEveryLaunch() throws Exception {
        // Adds a fourth announcement with importance 5 and showType 2 to the server's data; the
        // finally block removes it again so later tests see the original list.
        JSONArray messages = serverData().getJSONArray("gameMessages");
        JSONObject every = new JSONObject();
        every.put("id", 7001); every.put("title", "每次公告"); every.put("content", "每次进入都显示"); every.put("importance", 5);
        every.put("showType", 2);
        messages.add(every);
        try {
            Activity game = game();
            // first launch: all three, the most important first
            assertEquals(Arrays.asList("每次公告", "维护公告", "新版本活动"), showAndReadAll(game));
            // same day: only the every-launch one (once = shown, daily = shown today)
            assertEquals(Arrays.asList("每次公告"), showAndReadAll(game));
            // the daily one was last shown yesterday: it comes back, the once-only one does not
            NotificationMessageModel daily = ZeusDbManager.getInstance().queryNotificationMessageModel(2);
            // Moves the daily announcement's last show time back 24 hours so that it counts as
            // shown yesterday.
            daily.setMessageShowTime(System.currentTimeMillis() - 24L * 3600 * 1000);
            ZeusDbManager.getInstance().updateNotificationMessageModel(daily);
            assertEquals(Arrays.asList("每次公告", "新版本活动"), showAndReadAll(game));
            // The once-only announcement (id 1) stays at a single show across all three rounds.
            assertEquals(1, count(1));
            // The every-launch announcement was shown in each of the three rounds.
            await(() -> count(7001) == 3);
        } finally {
            messages.remove(every);
        }
    }

    /**
     * Opens the announcement dialog, collects each page's title by pressing confirm while it is
     * visible, then closes the dialog. Capturing the previous latest dialog first makes the wait
     * require a new NotificationMessageDialog, not the one left over from an earlier round.
     */
    private java.util.List<String> showAndReadAll(Activity game) {
        Dialog before = ShadowDialog.getLatestDialog();
        NotificationMessageManager.showNotificationMessage(game);
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof NotificationMessageDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        java.util.List<String> titles = new java.util.ArrayList<>();
        titles.add(text(d, "zeus_dialog_notification_message_title"));
        while (view(d, "zeus_dialog_notification_message_btn_confirm").getVisibility() == View.VISIBLE) {
            view(d, "zeus_dialog_notification_message_btn_confirm").performClick();
            titles.add(text(d, "zeus_dialog_notification_message_title"));
        }
        view(d, "zeus_dialog_notification_message_close").performClick();
        idleReal(300);   // the show counts of this round reach the table (worker) before the next request reads it
        return titles;
    }

    /**
     * Returns -1 when no row exists for the id, so a waiting condition such as count(1) == 1
     * cannot be met by a missing row.
     */
    private static int count(int id) {
        NotificationMessageModel m = ZeusDbManager.getInstance().queryNotificationMessageModel(id);
        return m == null ? -1 : m.getMessageShowCount();
    }

    // ---------------------------------------------------------------- exit

    @Test
    public void exitCountsDownPausesAndYesReachesTheGameExitListener() {
        Activity game = game();
        // One ExitGame serves all three exits; the assertions below show that each exit call shows
        // the same dialog object d again.
        ExitGame exitGame = new ExitGame(game);
        exitGame.exit(game);
        Dialog d = awaitDialog(ExitGameDialog.class);
        String format = game.getString(game.getResources().getIdentifier("zeus_exit_count_down", "string", game.getPackageName()));
        // The count-down starts at 9 and is formatted with the app's own zeus_exit_count_down
        // string resource.
        assertEquals(String.format(format, 9), text(d, "zeus_dialog_exit_count_down"));
        idleFor(1000);
        assertEquals(String.format(format, 8), text(d, "zeus_dialog_exit_count_down"));
        ZeusPlatform.getInstance().onPause();                       // the game goes to the background
        // While the game is paused, 3 s of virtual time move the count only from 8 to 7, not to 5.
        idleFor(3000);
        assertEquals(String.format(format, 7), text(d, "zeus_dialog_exit_count_down"));
        ZeusPlatform.getInstance().onResume();
        // After resuming, 7 more seconds keep the dialog showing, and the eighth closes it.
        idleFor(7000);
        assertTrue(d.isShowing());
        idleFor(1000);
        assertFalse("closes itself when the count-down ends", d.isShowing());

        exitGame.exit(game);
        // No dismisses the dialog without calling the exit listener.
        view(d, "zeus_dialog_exit_no").performClick();
        assertFalse(d.isShowing());

        AtomicInteger exited = new AtomicInteger();
        ApplicationHelper.setOnGameExitListener(exited::incrementAndGet);
        exitGame.exit(game);
        assertTrue(d.isShowing());
        view(d, "zeus_dialog_exit_yes").performClick();        // ApplicationHelper.exitApp; the looper is not run on
        assertFalse(d.isShowing());
        // Yes calls the exit listener exactly once.
        assertEquals(1, exited.get());
    }

    // ---------------------------------------------------------------- version update

    @Test
    public void updatePromptDownloadsTheNewVersionAndInstallsIt() throws Exception {
        Activity game = game();
        int versionCode = ZeusSDK.getInstance().getAppVersionCode();
        // The prompt depends on Robolectric's versionCode being below 2; the failure message
        // prints the actual value.
        assertTrue("Robolectric's app versionCode " + versionCode, versionCode < 2);
        UpdateManager.checkUpdate(game);
        Dialog prompt = awaitDialog(ZeusDefaultDialog.class);
        // The version check sends the current versionCode as a string parameter.
        assertEquals(String.valueOf(versionCode), last("zeus_check_version_update").params.get("versionCode"));
        assertEquals("发现新版本 1.1.0", text(prompt, "zeus_dialog_default_title"));
        view(prompt, "zeus_dialog_default_confirm").performClick();
        // Confirming replaces the prompt with the progress dialog at once, so it is already the
        // latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UpdateProgressDialog);
        Application app = RuntimeEnvironment.getApplication();
        // The download runs in the background; the test waits until the install activity has been
        // started.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // When the download finishes, the progress bar stands at 100, the tip shows completion and
        // the dialog is dismissed.
        assertEquals(100, ((ProgressBar) view(progress, "zeus_dialog_update_progress")).getProgress());
        assertEquals("下载完成", text(progress, "zeus_dialog_update_tips"));
        assertFalse(progress.isShowing());
        File dir = app.getExternalFilesDir("zeus_update");
        // getExternalFilesDir may return null, in which case the test looks for zeus_update under
        // the internal files directory.
        File apk = new File(dir != null ? dir : new File(app.getFilesDir(), "zeus_update"), "update.apk");
        // The saved APK must match the server's file byte for byte.
        assertTrue(Arrays.equals(SERVER.fileBytes("update.apk"), Files.readAllBytes(apk.toPath())));
    }

    // ---------------------------------------------------------------- permissions

    @Test
    public void permissionsAreAskedAndTheResultIsHandedOnThroughZeusPlatform() {
        Activity game = game();
        AtomicInteger ended = new AtomicInteger();
        PermissionManager.requestPermission(game, ended::incrementAndGet);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertNotNull(request);
        // The request must use PermissionManager's own request code; ZeusPlatform is then given
        // the result with that code and must call the callback exactly once.
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        assertEquals(0, ended.get());
        // Builds an all-granted result whose length matches the requested permission list.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ZeusPlatform.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(1, ended.get());

        // all granted now: nothing is asked, the end comes at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh activity, so getLastRequestedPermission cannot report the earlier request.
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.requestPermission(again, ended::incrementAndGet);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(2, ended.get());
    }

    // ---------------------------------------------------------------- share and rate for a reward

    @Test
    public void shareAndRateRewardOnlyAfterTheUserWasAwayLongEnough() {
        Activity game = game();
        Application app = RuntimeEnvironment.getApplication();
        // Registers a chooser activity with an ACTION_CHOOSER filter in the shadow package
        // manager, so Robolectric has an activity to resolve the share's chooser intent to.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);

        AtomicInteger shareRewards = new AtomicInteger();
        ShareManager.getInstance().share("来玩宙斯", r -> shareRewards.incrementAndGet());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The shared text travels inside the chooser intent's EXTRA_INTENT.
        assertEquals("来玩宙斯", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        awayFor(4000);
        // After 4 s away, the reward arrives exactly 1000 ms after resuming: at 999 ms it is still
        // 0, and at 1000 ms it is 1.
        idleFor(999);
        assertEquals(0, shareRewards.get());
        idleFor(1);
        assertEquals(1, shareRewards.get());

        // back too soon: no reward
        AtomicInteger quick = new AtomicInteger();
        ShareManager.getInstance().share("来玩宙斯", r -> quick.incrementAndGet());
        // Only 2 s away: no reward, even after 5 s more of virtual time.
        awayFor(2000);
        idleFor(5000);
        assertEquals(0, quick.get());

        AtomicInteger rateRewards = new AtomicInteger();
        CommentManager.getInstance().gotoMarket(r -> rateRewards.incrementAndGet());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertNotNull(market);
        assertTrue(String.valueOf(market.getData()), String.valueOf(market.getData()).startsWith("market://"));
        awayFor(6000);
        idleFor(1000);
        assertEquals(1, rateRewards.get());
        // A second long absence does not reward again.
        awayFor(6000);
        idleFor(1000);
        assertEquals("rewarded once", 1, rateRewards.get());
    }

    /**
     * Simulates the user leaving and coming back: pause, advance the main looper's virtual clock
     * by ms, then resume. The reward checks above measure this gap.
     */
    private static void awayFor(long ms) {
        ZeusPlatform.getInstance().onPause();
        idleFor(ms);
        ZeusPlatform.getInstance().onResume();
    }

    // ---------------------------------------------------------------- helpers

    static Activity game() {
        // setup() runs the activity through create, start and resume before the SDK is told about
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZeusPlatform.getInstance().onCreate(activity);
        ZeusPlatform.getInstance().onResume();
        return activity;
    }

    /**
     * Advances the paused main looper's virtual clock, running tasks that fall due within ms; no
     * real time passes.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits on real wall-clock time, for work on background threads that virtual looper time does
     * not drive; idleReal(300) returns once 300 ms have actually elapsed.
     */
    static void idleReal(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Runs the pending main-looper tasks first so that a dialog posted to the main thread gets
     * shown, then waits until the newest dialog is of the given type and showing.
     */
    static Dialog awaitDialog(Class<? extends Dialog> type) {
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves a view by its resource name in the dialog's package, and fails the test with that
     * name if it is absent.
     */
    static View view(Dialog d, String id) {
        Context c = d.getContext();
        View v = d.findViewById(c.getResources().getIdentifier(id, "id", c.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * Returns the most recent request the backend recorded under key, and fails if there is none.
     */
    static BackendServer.Received last(String key) {
        java.util.List<BackendServer.Received> list = SERVER.requests(key);
        assertFalse("no " + key + " request", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /**
     * Reads BackendServer's private data field by reflection so a test can change what the server
     * serves; the changes stay on SERVER until a test undoes them.
     */
    private static JSONObject serverData() throws Exception {
        Field f = BackendServer.class.getDeclaredField("data");
        f.setAccessible(true);
        return (JSONObject) f.get(SERVER);
    }
}
