/*
 * Loads messages through RequestUtils.loadGameMessage, parses the JSON array, and decides for each
 * message whether to show it from a database row keyed by message id. Ids seen for the first time
 * get a new row and are shown. For known ids, the stored show type selects the rule: once per day
 * compares the calendar day of the last show, once only checks the show count, and any other type
 * always shows. Messages that pass are sorted and handed to NotificationMessageDialog on the main
 * thread, whose rendering updates those same rows.
 */
package com.zeus.core.impl.notification;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.NotificationMessageModel;
import com.zeus.core.impl.common.net.RequestUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageManager {

    private static final String TAG = NotificationMessageManager.class.getName();

    /**
     * The activity is captured by the callback and used later as the dialog's context.
     */
    public static void showNotificationMessage(final Activity activity) {
        RequestUtils.loadGameMessage(new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // Every field read below can throw JSONException, which jumps to the catch and
                    // skips the dialog for the whole batch.
                    try {
                        final List<NotificationMessageInfo> notificationMessageInfoList = new ArrayList<>();
                        // Expects an array of objects, each with title, content, id, importance
                        // and showType; a missing or mistyped field in any one object aborts
                        // parsing of all of them.
                        JSONArray infoArray = new JSONArray(data);
                        if (infoArray != null && infoArray.length() > 0) {
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject object = infoArray.getJSONObject(i);
                                String title = object.getString("title");
                                String content = object.getString("content");
                                int messageId = object.getInt("id");
                                int priority = object.getInt("importance");
                                int messageType = object.getInt("showType");
                                // Entries with an empty title or content are dropped before any
                                // database access, so no row is created for them.
                                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                                    boolean isShowMessage = false;
                                    // sqlite
                                    NotificationMessageModel model = ZeusDbManager.getInstance().queryNotificationMessageModel(messageId);
                                    // First sighting: the row starts with show time -1 and count
                                    // 0, and the message is shown regardless of its type.
                                    if (model == null) {
                                        NotificationMessageModel notificationMessageModel = new NotificationMessageModel();
                                        notificationMessageModel.setMessageId(messageId);
                                        notificationMessageModel.setMessageType(messageType);
                                        notificationMessageModel.setMessageShowTime(-1L);
                                        notificationMessageModel.setMessageShowCount(0);
                                        ZeusDbManager.getInstance().insertNotificationMessageModel(notificationMessageModel);
                                        isShowMessage = true;
                                    } else {
                                        // The stored type is overwritten with the freshly received
                                        // showType before the rule is chosen, so a changed type
                                        // takes effect on this load; the row is saved at the end
                                        // even when the message is not shown.
                                        model.setMessageType(messageType);
                                        int type = model.getMessageType();
                                        long messageShowTime = model.getMessageShowTime();
                                        int messageShowCount = model.getMessageShowCount();
                                        // 每天展示一次
                                        if (type == MessageType.TYPE_EVERY_DAY_ONCE.getType()) {
                                            // A show time of -1 or 0 (never shown) passes, as does
                                            // a last show whose getDateOfYearMonthDay differs from
                                            // now's.
                                            if ((messageShowTime <= 0)
                                                    || DateUtils.getDateOfYearMonthDay(messageShowTime) != DateUtils.getDateOfYearMonthDay(System.currentTimeMillis())) {
                                                isShowMessage = true;
                                            }

                                        } else if (type == MessageType.TYPE_ONLY_ONCE.getType()) {
                                            // 仅显示一次
                                            if (messageShowCount <= 0) {
                                                isShowMessage = true;
                                            }
                                        } else {
                                            // 每次显示
                                            isShowMessage = true;
                                        }
                                        // Only the type changes here; the show time and count are
                                        // updated by the dialog when the message is actually
                                        // rendered.
                                        ZeusDbManager.getInstance().updateNotificationMessageModel(model);
                                    }
                                    if (isShowMessage) {
                                        // The importance value is carried as priority for sorting;
                                        // the show type is not copied into the info object.
                                        NotificationMessageInfo messageInfo = new NotificationMessageInfo();
                                        messageInfo.setMessageId(messageId);
                                        messageInfo.setTitle(title);
                                        messageInfo.setContent(content);
                                        messageInfo.setPriority(priority);
                                        notificationMessageInfoList.add(messageInfo);
                                    }
                                }
                            }
                        }
                        if (notificationMessageInfoList.size() > 0) {
                            // Collections.sort uses NotificationMessageInfo's natural ordering, so
                            // the display order is whatever its compareTo defines.
                            Collections.sort(notificationMessageInfoList);
                            LogUtils.d(TAG, "[notification message list] " + notificationMessageInfoList);
                            // The dialog is built and shown on the main thread because it creates
                            // views; the list then belongs to the dialog.
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationMessageDialog dialog = new NotificationMessageDialog(activity, notificationMessageInfoList);
                                    dialog.show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Rows already inserted or updated earlier in the loop remain in the
                        // database even though no dialog appears.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed load only logs a warning; no dialog is shown.
                LogUtils.w(TAG, "[load notification message failed] code=" + code + ",msg=" + msg);
            }
        });
    }

}
