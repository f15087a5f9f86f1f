/*
 * Drives the privacy-policy flow the way a game does: PrivacyPolicyManager shows the consent
 * dialog, the RealNameSupport helpers open it and click its buttons, and the tests check what
 * reached the listener, a registered plug-in, the exit listener and the stored consent. One test
 * accepts and then simulates a restart by reinitialising ZeusCache. One refuses through the exit
 * dialog. One checks which URL each agreement detail dialog loads.
 */
package com.zeus.policy;

import static com.zeus.realname.RealNameSupport.awaitDialog;
import static com.zeus.realname.RealNameSupport.gameActivity;
import static com.zeus.realname.RealNameSupport.noDialogWithin;
import static com.zeus.realname.RealNameSupport.open;
import static com.zeus.realname.RealNameSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.zeus.SdkTestBase;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.common.application.ApplicationHelper;
import com.zeus.core.impl.common.container.ServiceController;
import com.zeus.policy.api.OnPrivacyPolicyListener;
import com.zeus.policy.impl.core.PrivacyPolicyManager;
import com.zeus.policy.impl.core.dialog.PrivacyPolicyDetailsDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

public class PrivacyPolicyJobsTest extends SdkTestBase {
    /**
     * Key under which the probe goes into the process-wide ServiceController map; tearDown removes
     * the same key so later tests do not reach it.
     */
    private static final String PROBE = "zeus_test_privacy_probe";

    /** A plug-in that wants to hear of the consent (none of the stand-ins implements PrivatePolicyCallback). */
    public static class ConsentProbe implements IService, PrivatePolicyCallback {
        int agreed;

        @Override
        public void init(Context context) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void onPrivacyPolicyAgree() {
            agreed++;
        }
    }

    /**
     * Listener answers in order as text: "accept;accept;" means two accepts and "" means no answer
     * yet.
     */
    private final StringBuilder mAnswers = new StringBuilder();

    private final OnPrivacyPolicyListener mListener = new OnPrivacyPolicyListener() {
        @Override
        public void onAccept() {
            mAnswers.append("accept;");
        }

        @Override
        public void onRefuse() {
            mAnswers.append("refuse;");
        }
    };

    @After
    public void tearDown() {
        ServiceController.getInstance().getServiceMap().remove(PROBE);
        // Clears the exit listener set by the refuse test so a later exit does not write to that
        // test's array.
        ApplicationHelper.setOnGameExitListener(null);
    }

    @Test
    public void agreeStoresTheConsentAndTellsPluginsAndTheGame() {
        ConsentProbe probe = new ConsentProbe();
        ServiceController.getInstance().getServiceMap().put(PROBE, probe);
        Activity game = gameActivity();
        assertFalse(PrivacyPolicyManager.isAgree());

        PrivacyPolicyManager.showPrivacyPolicy(game, mListener);
        // Runs the main-looper clock until ZeusDialogActivity is started with type 102, then
        // builds that activity and returns its dialog.
        Dialog dialog = open(awaitDialog(102));
        assertTrue(dialog.isShowing());
        view(dialog, "zeus_dialog_privacy_policy_start").performClick();
        assertEquals("accept;", mAnswers.toString());
        assertEquals(1, probe.agreed);
        assertFalse(dialog.isShowing());

        // a restart reads the stored consent: no dialog, the game goes on at once
        ZeusCache.getInstance().destroy();
        // Destroying and re-initialising the cache drops in-memory state, so isAgree must now come
        // from the stored consent.
        ZeusCache.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(PrivacyPolicyManager.isAgree());
        PrivacyPolicyManager.showPrivacyPolicy(game, mListener);
        // With consent stored, showPrivacyPolicy calls onAccept again at once, without a dialog.
        assertEquals("accept;accept;", mAnswers.toString());
        boolean[] ended = {false};
        // noDialogWithin runs the clock in 100 ms steps for 3.5 s; no type 102 dialog may start,
        // and the finish callback must have run.
        PrivacyPolicyManager.show(game, () -> ended[0] = true);
        assertTrue(noDialogWithin(102, 3500));
        assertTrue(ended[0]);
    }

    @Test
    public void refuseGoesThroughTheExitDialog() {
        Activity game = gameActivity();
        boolean[] exited = {false};
        ApplicationHelper.setOnGameExitListener(() -> exited[0] = true);

        PrivacyPolicyManager.showPrivacyPolicy(game, mListener);
        Dialog dialog = open(awaitDialog(102));
        view(dialog, "zeus_dialog_privacy_policy_cancel").performClick();
        // Cancel does not answer the listener yet; it shows a second dialog, taken here as the
        // latest one shown.
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        assertTrue(exitDialog != dialog && exitDialog.isShowing());
        assertEquals("", mAnswers.toString());
        // the clock must not run from here on: the SDK ends the process after an exit
        view(exitDialog, "zeus_dialog_exit_yes").performClick();
        assertEquals("refuse;", mAnswers.toString());
        // After exit yes: refuse was reported, the policy dialog is closed, the exit listener ran
        // and no consent was stored.
        assertFalse(dialog.isShowing());
        assertTrue(exited[0]);
        assertFalse(PrivacyPolicyManager.isAgree());
    }

    @Test
    public void agreementDocumentsOpenOnTheConfiguredUrls() {
        Activity game = gameActivity();
        String terms = SERVER.fileUrl("terms.html");
        String privacy = SERVER.fileUrl("privacy.html");
        // The child variants are expected to load the same terms and privacy URLs as the adult
        // ones.
        opensOn(game, PrivacyPolicyManager::showUserProtocolDetail, terms);
        opensOn(game, PrivacyPolicyManager::showPrivacyPolicyDetail, privacy);
        opensOn(game, PrivacyPolicyManager::showChildUserProtocolDetail, terms);
        opensOn(game, PrivacyPolicyManager::showChildPrivacyPolicyDetail, privacy);
    }

    /**
     * Runs one detail method, checks that the latest dialog is a showing
     * PrivacyPolicyDetailsDialog, compares the URL its WebView last loaded through the Robolectric
     * shadow, then dismisses it so the next call's dialog is the latest.
     */
    private static void opensOn(Activity game, Consumer<Activity> show, String url) {
        show.accept(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDetailsDialog);
        assertTrue(dialog.isShowing());
        WebView web = view(dialog, "zeus_privacy_policy_details_web");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        dialog.dismiss();
    }
}
