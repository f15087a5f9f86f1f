/*
 * Collects error reports and forwards them to analytics as ErrorEvent objects. init installs a
 * handler for uncaught exceptions; it stores each stack trace through ErrorDatabaseManager and
 * then passes the crash to the handler that was installed before it. A later upload call reads the
 * stored rows, sends each one as a "crash" event and deletes them. Net, pay and ads errors bypass
 * the database and are sent at once, stamped with the current time.
 */
package com.zeus.core.impl.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.error.database.ErrorDatabaseManager;
import com.zeus.core.impl.error.database.model.ErrorInfoModel;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class ZeusErrorManager {

    private static final String TAG = ZeusErrorManager.class.getName();
    /**
     * Holds the handler found at init, so crashes still reach it after ours has stored them; it
     * stays null if none was set.
     */
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;

    public static void init(Context context) {
        LogUtils.d(TAG, "[zeus error manager init] ");
        // The database is initialised before the handler is installed, so a crash right after
        // installation can already be stored.
        ErrorDatabaseManager.getInstance().init(context);
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ZeusUncaughtExceptionHandler());
    }

    public static void destroy() {
        ErrorDatabaseManager.getInstance().destroy();
    }

    public static void upload() {
        // The query runs in a Runnable posted through ZeusSDK with a 1000 ms delay; ZeusSDK.post
        // decides which thread runs it.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<ErrorInfoModel> infoModelList = ErrorDatabaseManager.getInstance().queryErrorInfoModelList();
                LogUtils.d(TAG, "[zeus error info] " + infoModelList);
                if (infoModelList != null && infoModelList.size() > 0) {
                    // Each stored row becomes one event that carries its saved stack trace and its
                    // own recorded timestamp, not the upload time.
                    for (ErrorInfoModel model : infoModelList) {
                        ErrorEvent errorEvent = new ErrorEvent();
                        errorEvent.setType("crash");
                        errorEvent.setInfo(model.getValue());
                        errorEvent.setTimestamp(model.getTimestamp());
                        ZeusAnalyticsManager.errorEvent(errorEvent);
                    }

                    // The sent rows are deleted as one batch after the loop; rows inserted after
                    // the query stay for the next upload.
                    ErrorDatabaseManager.getInstance().deleteErrorInfoModel(infoModelList);
                }
            }
        }, 1000L);
    }

    public static void netError(String info) {
        // A null or empty info string is dropped without sending an event.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        LogUtils.d(TAG, "[zeus net error] " + info);
        ErrorEvent errorEvent = new ErrorEvent();
        errorEvent.setType("net");
        errorEvent.setInfo(info);
        errorEvent.setTimestamp(System.currentTimeMillis());
        ZeusAnalyticsManager.errorEvent(errorEvent);
    }

    public static void payError(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        LogUtils.d(TAG, "[zeus pay error] " + info);
        ErrorEvent errorEvent = new ErrorEvent();
        errorEvent.setType("pay");
        errorEvent.setInfo(info);
        errorEvent.setTimestamp(System.currentTimeMillis());
        ZeusAnalyticsManager.errorEvent(errorEvent);
    }

    public static void adsError(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        LogUtils.d(TAG, "[zeus ads error] " + info);
        ErrorEvent errorEvent = new ErrorEvent();
        errorEvent.setType("ads");
        errorEvent.setInfo(info);
        errorEvent.setTimestamp(System.currentTimeMillis());
        ZeusAnalyticsManager.errorEvent(errorEvent);
    }

    /**
     * Writes the full trace of t into a string, causes included, through a PrintWriter; if
     * anything throws, "" is returned.
     */
    static String getStackTraceInfo(Throwable t) {
        PrintWriter pw = null;
        String info = "";
        try {
            Writer writer = new StringWriter();
            pw = new PrintWriter(writer);
            t.printStackTrace(pw);
            writer.flush();
            info = writer.toString();
        } catch (Exception e) {
            // fall back to an empty string
        } finally {
            IoUtils.close(pw);
        }
        return info;
    }

    /**
     * Writes one line per frame, each starting with "  at ". Example: two frames give two such
     * lines. A null or empty array gives the single line "  (no java stack)".
     */
    static String getStackTraceInfo(StackTraceElement[] stackTraceInfo) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        if ((stackTraceInfo != null) && (stackTraceInfo.length > 0)) {
            for (int i = 0, j = stackTraceInfo.length; i < j; i++) {
                StackTraceElement element = stackTraceInfo[i];
                count++;
                builder.append("  at ").append(element.toString()).append("\n");
            }
        }
        if (count == 0) {
            builder.append("  (no java stack)\n");
        }
        return builder.toString();
    }

    static class ZeusUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
            // getMessage may be null, in which case the log shows "Throwable=null".
            LogUtils.e(TAG, "[uncaughtException] Thread=" + t.getName() + ",Throwable=" + e.getMessage());

            // Storing the trace is wrapped in a try block, so a failure here cannot skip the call
            // to the previous handler below.
            try {
                String stackTraceInfo = getStackTraceInfo(e);
                LogUtils.e(TAG, "[uncaughtException stackTraceInfo] " + stackTraceInfo);
                if (!TextUtils.isEmpty(stackTraceInfo)) {
                    ErrorInfoModel model = new ErrorInfoModel();
                    model.setValue(stackTraceInfo);
                    ErrorDatabaseManager.getInstance().insertErrorInfoModel(model);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Handing the crash on lets the earlier handler run its own crash handling after the
            // trace has been stored.
            if (sDefaultUncaughtExceptionHandler != null) {
                sDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }
}
