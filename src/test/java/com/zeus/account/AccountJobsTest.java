/*
 * Drives the account register and login dialogs end to end under Robolectric. Each test opens a
 * dialog through AccountManager, types into fields found by resource name and clicks its buttons.
 * It then checks the listener result, the request body the test server recorded, the local
 * database row and the cached account. Both listeners write into two shared AtomicReferences, so a
 * flow waits on them with await and clears them before the next flow starts.
 */
package com.zeus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.SdkTestBase;
import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.account.impl.core.AccountManager;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.database.ZeusDbManager;
import com.zeus.core.impl.common.database.model.AccountInfoModel;
import com.zeus.core.impl.common.utils.Md5Utils;
import com.zeus.realname.impl.core.RealNameCertificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

public class AccountJobsTest extends SdkTestBase {

    /**
     * Holds the AccountInfo from the latest success callback of either listener. It is reset to
     * null before a new flow so the next await cannot pass on an earlier result.
     */
    private final AtomicReference<AccountInfo> mAccount = new AtomicReference<>();
    /**
     * Holds "code:msg" from the latest failure callback. Tests assert it is null to prove success,
     * or compare its code prefix.
     */
    private final AtomicReference<String> mFailed = new AtomicReference<>();

    @Test
    public void registerThenLoginStoresTheAccountAndLogoutForgetsIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Takes nanoTime modulo 10^9 in base 36, which gives at most six digits after "acc_". The
        // id stays short enough for the id field's length rule and differs between runs.
        String id = "acc_" + Long.toString(System.nanoTime() % 1000000000L, 36);

        AccountManager.accountRegister(game, registerListener());
        Dialog register = ShadowDialog.getLatestDialog();
        fill(register, "zeus_dialog_account_register_id", id);
        fill(register, "zeus_dialog_account_register_password", "secret_1");
        fill(register, "zeus_dialog_account_register_password2", "secret_1");
        view(register, "zeus_dialog_account_register_ensure").performClick();
        // The register request goes to the test server asynchronously, so this waits for either
        // outcome; mFailed is then checked first so a failure shows its code and message.
        await(() -> mAccount.get() != null || mFailed.get() != null);
        assertNull(mFailed.get());
        JSONObject sent = JSON.parseObject(last("zeus_account_register"));
        assertEquals(id, sent.getString("name"));
        // The server receives the MD5 of the typed password, not the password itself.
        assertEquals(Md5Utils.md5("secret_1"), sent.getString("password"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("appPackage"));
        assertFalse(register.isShowing());
        AccountInfoModel row = ZeusDbManager.getInstance().queryAccountInfoModel(id);
        assertNotNull(row);
        // A freshly registered account is stored without real-name certification, and the global
        // certification flag agrees.
        assertFalse(row.isRealName());
        assertFalse(RealNameCertificationManager.isRealNameCertification());
        assertEquals(id, AccountManager.getAccountInfo().getAccountId());

        // Cleared so the login await waits for the login answer rather than the register one.
        mAccount.set(null);
        AccountManager.accountLogin(game, loginListener());
        Dialog login = ShadowDialog.getLatestDialog();
        fill(login, "zeus_dialog_account_login_id", id);
        fill(login, "zeus_dialog_account_login_password", "secret_1");
        view(login, "zeus_dialog_account_login_ensure").performClick();
        await(() -> mAccount.get() != null || mFailed.get() != null);
        assertNull(mFailed.get());
        assertEquals(id, JSON.parseObject(last("zeus_account_login")).getString("name"));
        assertEquals(id, AccountManager.getAccountInfo().getAccountId());
        assertEquals("secret_1", mAccount.get().getPassword());
        // The success callback carries the plain password, but the copy cached under
        // core_account_info_cache has its password set to null.
        AccountInfo cached = ZeusCache.getInstance().getObject("core_account_info_cache", AccountInfo.class);
        assertEquals(id, cached.getAccountId());
        assertNull(cached.getPassword());

        // Logout clears both the in-memory account and the cached entry.
        AccountManager.accountLogout();
        assertNull(AccountManager.getAccountInfo());
        assertNull(ZeusCache.getInstance().getObject("core_account_info_cache", AccountInfo.class));
    }

    @Test
    public void fieldRulesAndFailureCodes() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.accountRegister(game, registerListener());
        Dialog register = ShadowDialog.getLatestDialog();
        // The id field's input filters reject a whole edit that breaks a rule, so each setText
        // below either replaces the text or leaves it unchanged.
        EditText id = view(register, "zeus_dialog_account_register_id");
        id.setText("a-b");
        assertEquals("", id.getText().toString());
        // Sixteen letters are refused, while the fifteen-character text at the end of this
        // sequence is kept.
        id.setText("abcdefghijklmnop");
        assertEquals("", id.getText().toString());
        id.setText("玩家赌博");
        assertEquals("", id.getText().toString());
        // Appending 博 to 玩家赌 completes the blocked word, and the filter removes the part already
        // typed as well, leaving 玩家.
        id.setText("玩家赌");
        id.getText().append("博");
        assertEquals("玩家", id.getText().toString());
        id.setText("玩家_01");
        // 玩家_01 plus 16 letters would be 21 characters, so the append is refused whole. The
        // 10-letter append below reaches 15 and is kept.
        id.getText().append("abcdefghijklmnop");
        assertEquals("玩家_01", id.getText().toString());
        id.getText().append("abcdefghij");
        assertEquals("玩家_01abcdefghij", id.getText().toString());
        EditText password = view(register, "zeus_dialog_account_register_password");
        password.setText("pass word");
        assertEquals("", password.getText().toString());

        // The password and confirm checks run on the ensure click: five characters gives the
        // length toast, and mismatched six-character entries give the mismatch toast.
        fill(register, "zeus_dialog_account_register_password", "12345");
        fill(register, "zeus_dialog_account_register_password2", "12345");
        view(register, "zeus_dialog_account_register_ensure").performClick();
        assertEquals("密码长度6~20个字符", ShadowToast.getTextOfLatestToast());
        fill(register, "zeus_dialog_account_register_password", "123456");
        fill(register, "zeus_dialog_account_register_password2", "123457");
        view(register, "zeus_dialog_account_register_ensure").performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Validation failures keep the dialog open so the user can correct the input.
        assertTrue(register.isShowing());
        view(register, "zeus_dialog_account_register_close").performClick();
        // Runs pending main-looper tasks before mFailed is read, so the cancel callback has fired.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14001:user cancel", mFailed.get());

        mFailed.set(null);
        AccountManager.accountLogin(game, loginListener());
        Dialog login = ShadowDialog.getLatestDialog();
        // An unregistered name makes the server answer with a 14004 failure.
        fill(login, "zeus_dialog_account_login_id", "nobody_" + System.nanoTime() % 100000);
        fill(login, "zeus_dialog_account_login_password", "123456");
        view(login, "zeus_dialog_account_login_ensure").performClick();
        await(() -> mFailed.get() != null);
        assertTrue(mFailed.get(), mFailed.get().startsWith("14004"));

        mFailed.set(null);
        AccountManager.accountLogin(game, loginListener());
        view(ShadowDialog.getLatestDialog(), "zeus_dialog_account_login_close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14003:user cancel", mFailed.get());
    }

    /**
     * Both listener factories write into the same two fields, so register and login results are
     * read the same way.
     */
    private OnAccountRegisterListener registerListener() {
        return new OnAccountRegisterListener() {
            @Override
            public void onAccountRegisterSuccess(AccountInfo info) {
                mAccount.set(info);
            }

            @Override
            public void onAccountRegisterFailed(int code, String msg) {
                mFailed.set(code + ":" + msg);
            }
        };
    }

    private OnAccountLoginListener loginListener() {
        return new OnAccountLoginListener() {
            @Override
            public void onAccountLoginSuccess(AccountInfo info) {
                mAccount.set(info);
            }

            @Override
            public void onAccountLoginFailed(int code, String msg) {
                mFailed.set(code + ":" + msg);
            }
        };
    }

    /**
     * Returns the newest request body the test server recorded for the key, failing if none was
     * recorded.
     */
    private static String last(String key) {
        java.util.List<String> list = SERVER.received(key);
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static void fill(Dialog dialog, String id, String text) {
        EditText field = view(dialog, id);
        field.setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Dialog dialog, String id) {
        Application app = RuntimeEnvironment.getApplication();
        View v = dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        assertNotNull(id, v);
        return (T) v;
    }
}
