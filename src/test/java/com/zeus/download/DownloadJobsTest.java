/*
 * Robolectric tests that drive DownloadManager.download end to end against the shared test SERVER
 * and check what the player and the SDK's stores see afterwards. Each test first sets the network
 * with network(), then builds an ApkDownloadInfo whose game.apk URL carries a unique query, so no
 * finished record from another test matches it. Every listener call lands in a Recorder. Results
 * are read back from ZeusDbManager's finished and pending download rows, the shadow notifications
 * and toasts, the latest dialog, and the install intent that installIntent() collects after idling
 * the main looper.
 */
package com.zeus.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zeus.SdkTestBase;
import com.zeus.analytics.channel.StubAnalyticsService;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.DownloadFinishModel;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;
import com.zeus.download.impl.core.DownloadManager;
import com.zeus.downloader.util.FileDownloadUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadJobsTest extends SdkTestBase {

    /**
     * Every finished and pending row is looked up under this package name together with the
     * download URL.
     */
    private static final String PKG = "com.zeus.sample.game";

    /** Records every OnDownloadListener call as "name|args". */
    private static class Recorder implements OnDownloadListener {
        /**
         * A thread-safe list and a volatile id let the test thread poll, through await, what the
         * SDK's callbacks write, even if those callbacks run on a download thread.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile int id;

        public void onStart(ApkDownloadInfo info, int id) {
            // The id from onStart, or from onError below, is the key that notificationText uses to
            // find this download's notification.
            this.id = id;
            calls.add("start|" + id);
        }

        public void onProgress(ApkDownloadInfo info, int id, int soFar, int total) {
            calls.add("progress|" + soFar + "|" + total);
        }

        public void onPause(ApkDownloadInfo info, int id, int soFar, int total) {
            calls.add("pause");
        }

        public void onError(ApkDownloadInfo info, int id, Throwable e) {
            this.id = id;
            calls.add("error");
        }

        public void onComplete(ApkDownloadInfo info, int id) {
            calls.add("complete|" + id);
        }

        public void onFailed(ApkDownloadInfo info, String msg) {
            calls.add("failed|" + msg);
        }

        /**
         * Prefix matching lets a test wait for a kind of call, such as "complete", without knowing
         * its arguments.
         */
        boolean has(String prefix) {
            for (String c : calls) {
                if (c.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** type: TYPE_WIFI, TYPE_MOBILE (LTE), or -1 for no network. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, so the SDK sees the device as offline; any
        // other type becomes a connected network of that type with an LTE subtype.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
    }

    private static ApkDownloadInfo info(String url, boolean icon) {
        ApkDownloadInfo info = new ApkDownloadInfo();
        // A nanoTime app key keeps each download's analytics events apart from those of earlier
        // tests.
        info.setAppKey("dl_key_" + System.nanoTime());
        info.setAppName("Sample Game");
        info.setPackageName(PKG);
        info.setDownloadUrl(url);
        if (icon) info.setIconUrl(SERVER.fileUrl("icon.png"));
        return info;
    }

    /** A URL of the served game.apk that no other test uses (the query is ignored by the server). */
    private static String freshApkUrl() {
        return SERVER.fileUrl("game.apk") + "?v=" + System.nanoTime();
    }

    private static long apkRequests() {
        // Only requests for game.apk are counted, so a test can prove that a second download was
        // served from disk and not fetched again.
        return SERVER.received("files").stream().filter("game.apk"::equals).count();
    }

    private static DownloadFinishModel finished(String url) {
        return ZeusDbManager.getInstance().queryDownloadFinishModel(PKG, url);
    }

    private static String notificationText(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification is posted under the id; String.valueOf turns a
        // notification without text into "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Lets the SDK's delayed install (1 s) run and returns the install intent it started. */
    private static Intent installIntent() throws Exception {
        // FileProvider caches its roots statically; they name the folders of the test that first used it
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // 1100 ms of main-looper time is enough to pass the SDK's 1 s install delay, so the
        // delayed install has run before the started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent intent;
        // Started activities are drained in order and the first ACTION_VIEW one is returned; null
        // means nothing tried to install.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) return intent;
        }
        return null;
    }

    private static void assertInstalls(Intent intent, File apk) {
        assertNotNull("no install intent", intent);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals(app().getPackageName() + ".zeusdownloadfileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/" + apk.getName()));
        // Without the read-grant flag the installer could not open the content URI, so that flag
        // is checked along with the type, scheme, authority and file name.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void clickDialogButton(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        Context c = dialog.getContext();
        // Button ids are resolved by name at run time from the dialog's own package resources, so
        // the test needs no compile-time R reference.
        dialog.findViewById(c.getResources().getIdentifier(idName, "id", c.getPackageName())).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context c = dialog.getContext();
        return ((TextView) dialog.findViewById(c.getResources().getIdentifier("zeus_dialog_default_message", "id",
                c.getPackageName()))).getText().toString();
    }

    // Download over Wi-Fi with progress to listener and notification, kept as finished, installed through
    // the FileProvider; a second call finds it finished without downloading again.
    @Test
    public void downloadsOverWifiInstallsAndFindsItFinishedNextTime() throws Exception {
        Activity activity = activity();
        network(ConnectivityManager.TYPE_WIFI);
        String url = freshApkUrl();
        ApkDownloadInfo info = info(url, true);
        // The expected checksum is the MD5 of the exact bytes served, upper-cased.
        info.setApkMd5(Md5Utils.md5(SERVER.fileBytes("game.apk")).toUpperCase());
        int size = SERVER.fileBytes("game.apk").length;
        Recorder l = new Recorder();

        DownloadManager.download(activity, info, l);
        // Completion is awaited before the calls are checked, because the download runs while
        // download() has already returned.
        await(() -> l.has("complete"));

        assertTrue(l.calls.toString(), l.calls.get(0).startsWith("start|"));
        // A final progress call with soFar equal to total shows that the whole file was reported.
        assertTrue(l.calls.toString(), l.calls.contains("progress|" + size + "|" + size));
        assertTrue(ShadowToast.showedToast("正在下载：Sample Game"));
        String text = notificationText(l.id);
        assertTrue(text, text != null && text.startsWith("已完成：") && text.contains("总大小："));
        // The finished row may be written after onComplete, so it is awaited separately before its
        // path is read.
        await(() -> finished(url) != null);
        File apk = new File(finished(url).getFilePath());
        assertArrayEquals(SERVER.fileBytes("game.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals(size, finished(url).getFileSize());
        assertInstalls(installIntent(), apk);
        await(() -> StubAnalyticsService.getEvents().contains("downloadEvent|download_finish|" + info.getAppKey()));
        assertTrue(StubAnalyticsService.getEvents().contains("downloadEvent|start_download|" + info.getAppKey()));

        // The request count taken here is compared at the end to prove that the repeated call made
        // no new request.
        long requests = apkRequests();
        Recorder again = new Recorder();
        DownloadManager.download(activity, info, again);
        await(() -> again.has("complete"));
        // A download found already finished reports id 0 and one full progress step, with no pause
        // or error in between.
        assertEquals("[start|0, progress|" + size + "|" + size + ", complete|0]", again.calls.toString());
        assertInstalls(installIntent(), apk);
        assertEquals(requests, apkRequests());

        // a package that does not match its checksum is deleted, not installed nor kept as finished
        String tamperedUrl = freshApkUrl();
        ApkDownloadInfo tampered = info(tamperedUrl, false);
        // This checksum cannot match the served bytes, so the file fails its check after a
        // download that still reports complete.
        tampered.setApkMd5("0123456789abcdef0123456789abcdef");
        Recorder t = new Recorder();
        DownloadManager.download(activity, tampered, t);
        await(() -> t.has("complete"));
        assertNull(installIntent());
        // A downloaded package is stored as the MD5 of its URL plus ".apk" in the same folder,
        // which is how the deleted file is located.
        assertFalse(new File(apk.getParentFile(), FileDownloadUtils.md5(tamperedUrl) + ".apk").exists());
        assertNull(finished(tamperedUrl));
    }

    /**
     * DownloadManager keeps its runtime receivers in static fields and registers them once per process; the SDK's
     * statics outlive each test's Application, so register them again with this test's Application if needed.
     */
    private static void receiversOnThisApplication() throws Exception {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            // If this Application already holds a NetworkStateBroadcastReceiver, the receivers are
            // in place and nothing is reset.
            if (w.getBroadcastReceiver().getClass().getName().equals(DownloadManager.class.getName() + "$NetworkStateBroadcastReceiver")) return;
        }
        for (String name : new String[]{"sNetworkStateBroadcastReceiver", "sZeusDownloaderReceiver"}) {
            java.lang.reflect.Field f = DownloadManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // Nulling both static receiver fields lets init below create and register them again
            // on this test's Application.
            f.set(null, null);
        }
        DownloadManager.init(app(), true);
    }

    // A download put off on a mobile network ("WIFI自动下载") waits in zeus_pending_download_info and starts
    // when Wi-Fi comes; a download that stopped continues from its "点击继续" notification (ZeusDownloaderReceiver).
    @Test
    public void resumesPendingOnWifiAndContinuesFromNotification() throws Exception {
        receiversOnThisApplication();
        Activity activity = activity();
        network(ConnectivityManager.TYPE_MOBILE);
        String url = freshApkUrl();
        Recorder l = new Recorder();
        DownloadManager.download(activity, info(url, true), l);
        // On a mobile network the download waits for the player's answer in a dialog, so the test
        // waits until that dialog is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton("zeus_dialog_default_cancel");
        assertEquals("[failed|WIFI自动下载]", l.calls.toString());
        // Cancelling stores a pending row for this package and URL; the Wi-Fi step below depends
        // on that row.
        await(() -> ZeusDbManager.getInstance().queryPendingDownloadModel(PKG, url) != null);

        network(ConnectivityManager.TYPE_WIFI);
        // Switching to Wi-Fi alone is not noticed; the broadcast makes the network receiver run
        // and start the pending download.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> finished(url) != null);
        File apk = new File(finished(url).getFilePath());
        // The package is saved in zeus_download/apk under the default save root of
        // FileDownloadUtils.
        assertEquals(new File(FileDownloadUtils.getDefaultSaveRootPath(), "zeus_download/apk").getPath(),
                apk.getParent());
        assertArrayEquals(SERVER.fileBytes("game.apk"), Files.readAllBytes(apk.toPath()));
        assertNull(ZeusDbManager.getInstance().queryPendingDownloadModel(PKG, url));
        assertInstalls(installIntent(), apk);

        // the download cannot write its partial file (a folder is in the way), so it stops with an error
        String url2 = freshApkUrl();
        // A folder at the path of the partial file (URL MD5 plus ".apk.temp") blocks the write and
        // makes the download stop with an error.
        File blocker = new File(apk.getParentFile(), FileDownloadUtils.md5(url2) + ".apk.temp");
        assertTrue(blocker.mkdirs());
        Recorder l2 = new Recorder();
        DownloadManager.download(activity, info(url2, false), l2);
        await(() -> l2.has("error"));
        assertEquals("下载异常，点击继续", notificationText(l2.id));
        // a second stopped download has a notification of its own, which does not take over the first one's
        String url3 = freshApkUrl();
        // This second blocker is never removed, so url3 stays stopped while url2 is resumed.
        assertTrue(new File(apk.getParentFile(), FileDownloadUtils.md5(url3) + ".apk.temp").mkdirs());
        Recorder l3 = new Recorder();
        DownloadManager.download(activity, info(url3, false), l3);
        await(() -> l3.has("error"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is fetched by l2's id after url3 has stopped, to check that it still
        // belongs to url2.
        Notification stopped = shadowOf(nm).getNotification(l2.id);

        assertTrue(blocker.delete());
        // Sending the notification's content intent asks ZeusDownloaderReceiver to continue url2,
        // now that its blocker is gone.
        stopped.contentIntent.send();
        await(() -> finished(url2) != null);
        assertArrayEquals(SERVER.fileBytes("game.apk"), Files.readAllBytes(new File(finished(url2).getFilePath()).toPath()));
        assertInstalls(installIntent(), new File(finished(url2).getFilePath()));
        // The resumed download finishes without calling back into the Recorder passed to the first
        // attempt.
        assertFalse(l2.has("complete"));
    }

    // Wrong parameters, no network, and the mobile-network question whose "立即下载" starts the download.
    @Test
    public void parameterAndNetworkBranches() {
        Activity activity = activity();
        network(ConnectivityManager.TYPE_WIFI);
        Recorder bad = new Recorder();
        ApkDownloadInfo noUrl = info(null, false);
        // A missing URL and a missing activity each fail at once with the same parameter message,
        // before any network check.
        DownloadManager.download(activity, noUrl, bad);
        DownloadManager.download(null, info(freshApkUrl(), false), bad);
        // Both failures are awaited together because each listener call may arrive later.
        await(() -> bad.calls.size() == 2);
        assertEquals("[failed|下载参数错误, failed|下载参数错误]", bad.calls.toString());
        assertEquals("下载失败，参数错误.", ShadowToast.getTextOfLatestToast());

        // With no active network the download fails with the offline message and a toast.
        network(-1);
        Recorder offline = new Recorder();
        DownloadManager.download(activity, info(freshApkUrl(), false), offline);
        await(() -> offline.calls.size() == 1);
        assertEquals("[failed|未连接网络]", offline.calls.toString());
        assertEquals("下载失败，未连接网络.", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        String url = freshApkUrl();
        Recorder mobile = new Recorder();
        DownloadManager.download(activity, info(url, false), mobile);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前连接为移动网络，开始下载应用？", dialogMessage());
        // Nothing reaches the listener while the mobile-network dialog waits for an answer.
        assertTrue(mobile.calls.isEmpty());
        clickDialogButton("zeus_dialog_default_confirm");
        await(() -> mobile.has("complete"));
        await(() -> finished(url) != null);
        // Confirming starts the download at once, so no pending row is left behind, unlike the
        // cancel path in the test above.
        assertNull(ZeusDbManager.getInstance().queryPendingDownloadModel(PKG, url));
    }
}
