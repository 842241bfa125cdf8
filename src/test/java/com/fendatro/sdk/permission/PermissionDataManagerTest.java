/*
 * Drives PermissionDataManager through its dialogs and Android's permission prompt under
 * Robolectric, taking the server's privacy_agreement_config as input. One test starts from
 * API.initSDK, so the agreement, log consent and permission steps run as they do at launch. The
 * others build the manager directly from the config copy with the agreement turned off and call
 * initShowAgreementDialog. Dialogs are found by fragment tag after idling the main looper, and
 * prompts are read from the activity Robolectric records for requestPermissions. Prompts are
 * answered through the PermissionsFragment's result method, and outcomes are read from the results
 * list, SPUtils and started intents.
 */
package com.fendatro.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.Button;

import com.fendatro.sdk.API;
import com.fendatro.sdk.model.Initialation.InfoBean.PrivacyAgreementConfigBean;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.ReportingRoutes;
import com.fendatro.testing.RecordingCallBack;
import com.fendatro.testing.TestEnv;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy flow at SDK start: agreement, log consent, then per permission group an
 * explanation, the system prompt and, after a refusal, the way to the app's settings; it ends in
 * onPermissionSucc. (The exit buttons end the process and are not pressed here.)
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDataManagerTest {
    /**
     * Both storage permissions form one group and are asked for in a single prompt. The
     * explanation dialog uses the first name as its tag.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private GameServer server;
    private Application app;
    private Activity activity;
    /** The server's privacy settings, which a test changes before using them. */
    private Map<String, Object> config;
    private final List<Integer> results = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = TestEnv.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A copy, so a test's changes reach the server only when it puts the map back into
        // updateInfo, as the first test does.
        config = new LinkedHashMap<>((Map<String, Object>) server.updateInfo.get("privacy_agreement_config"));
    }


    private PermissionDataManager manager() {
        Gson gson = new Gson();
        // The map becomes the bean through a JSON round trip, so its keys must match the bean's
        // field names.
        PermissionDataManager m = new PermissionDataManager(activity, gson.fromJson(gson.toJson(config), PrivacyAgreementConfigBean.class));
        // Success records the request code and rejection records its negative, so one list shows
        // both kinds in order, for example [200, 200, 203].
        m.setPermissionListern(new PermissionDataManager.PermissionListern() {
            @Override
            public void onPermissionSucc(int requestCode, String msg) {
                results.add(requestCode);
            }

            @Override
            public void onPermissionReject(int requestCode, String msg) {
                results.add(-requestCode);
            }
        });
        return m;
    }

    /** The text the server set for one part of the flow. */
    private String text(String auth) {
        // Each auth key in the config holds a map whose content entry is the text a dialog shows.
        return (String) ((Map<?, ?>) config.get(auth)).get("content");
    }

    private DialogFragment shown(String tag) {
        // Idling first runs the pending fragment transaction. Without it, findFragmentByTag could
        // return null for a dialog that was just shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f != null && f.getDialog().isShowing());
        return f;
    }

    /** Taps the right-hand ("同意") button of a CommomDialog. */
    private void agree(String tag) {
        // The positive AlertDialog button is the right-hand one here, and tap idles afterwards so
        // the click's follow-up runs.
        tap(((AlertDialog) shown(tag).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** A dialog button's click is handed on through the main looper. */
    private static void tap(android.view.View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The permissions the system prompt was opened for, and the system's answer to it. */
    private void answerPrompt(List<String> expected, boolean grant) {
        // The manager's request goes through a PermissionsFragment added under the tag tanwan,
        // whose result method is called directly below.
        PermissionsFragment prompt = (PermissionsFragment) activity.getFragmentManager().findFragmentByTag("tanwan");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records requestPermissions as an activity started for result, whose intent
        // lists the permission names under this extra.
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(expected, Arrays.asList(names));
        // Answers start as 0, which is PERMISSION_GRANTED, and a refusal fills them with -1,
        // PERMISSION_DENIED. A grant is also applied to the application so later permission checks
        // see it.
        int[] answers = new int[names.length];
        if (grant) shadowOf(app).grantPermissions(names);
        else Arrays.fill(answers, -1);
        prompt.onRequestPermissionsResult(42, names, answers);
    }

    /** As the app starts: agreement, log consent, storage explained then granted, phone state refused (optional): 202. */
    @Test
    public void sdkStartGoesThroughTheAgreementAndThePermissions() {
        // Turns on the log consent and storage explanation steps, then hands the config back to
        // the server so initSDK's do=update returns it.
        config.put("auth_log_status", 1);
        config.put("auth_store_desc_status", 1);
        server.updateInfo.put("privacy_agreement_config", config);
        RecordingCallBack game = new RecordingCallBack();
        API.getInstance().initSDK(activity, null, game);
        // initSDK runs asynchronously, so the test waits for the agreement fragment to appear
        // before reading it.
        TestEnv.await("agreement", () -> activity.getFragmentManager().findFragmentByTag("TemporaryAgreementDialog") != null);
        DialogFragment agreement = shown("TemporaryAgreementDialog");
        Button left = (Button) agreement.getDialog().findViewById(RUtils.getResId("id", "fendatro_agreement_left"));
        assertEquals("退出游戏", left.getText().toString());
        // The right-hand agreement button leads to one readPrivacyAgreement request, whose uuid
        // the server then lists as having read it.
        tap(agreement.getDialog().findViewById(RUtils.getResId("id", "fendatro_agreement_right")));
        TestEnv.await("readPrivacyAgreement", () -> server.requests("readPrivacyAgreement").size() == 1);
        assertTrue(ReportingRoutes.current().privacyReadBy.contains(server.requests("readPrivacyAgreement").get(0).get("uuid")));

        assertEquals(text("auth_log"), shadowOf((AlertDialog) shown("logdialog").getDialog()).getMessage().toString());
        agree("logdialog");
        // After log consent comes the storage explanation, tagged with the first storage
        // permission name.
        assertEquals(text("auth_store"),
                shadowOf((AlertDialog) shown(STORAGE[0]).getDialog()).getMessage().toString());
        agree(STORAGE[0]);
        // Agreeing to the explanation opens the storage prompt. Once storage is granted, the
        // phone-state prompt follows and is refused.
        answerPrompt(Arrays.asList(STORAGE), true);
        answerPrompt(Arrays.asList(PHONE), false);

        // The refusal shows a dialog with the phone-state text. Its positive button reads 取消, and
        // tapping it lets init finish with onInitResult.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("auth_imei_desc"), shadowOf(settings).getMessage().toString());
        assertEquals("取消", settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        TestEnv.await("onInitResult", () -> !game.inits.isEmpty());
        // Agreement and log consent are both stored with the value agreement.
        assertEquals("agreement", SPUtils.get(app, "agreement", ""));
        assertEquals("agreement", SPUtils.get(app, "log", ""));
    }

    /** Storage refused at the prompt: the settings prompt opens the app's settings; back with it granted: 200. */
    @Test
    public void refusedStorageLeadsToTheSettings() {
        // With the agreement turned off, initShowAgreementDialog reaches the storage prompt
        // directly, where answerPrompt finds it.
        config.put("is_show_privacy_agreement", 0);
        PermissionDataManager m = manager();
        m.initShowAgreementDialog();
        answerPrompt(Arrays.asList(STORAGE), false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("auth_store_desc"), shadowOf(dialog).getMessage().toString());
        assertEquals("关闭", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Here the positive button reads 关闭. The negative button opens the app's details settings
        // for result with request code 200.
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(200, settings.requestCode);
        // Nothing is reported while the user is in the settings.
        assertEquals("[]", results.toString());

        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(PHONE);
        // The result code is RESULT_CANCELED, yet with both groups granted the manager reports
        // 200.
        m.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertEquals("[200]", results.toString());
        // Completing the flow stores first under the FIRST key.
        assertEquals("first", SPUtils.get(app, PermissionDataManager.FIRST, ""));
    }

    /**
     * A permission the system won't prompt for again (asked before, no rationale) goes straight to
     * the settings prompt. Later launches ask for storage only; with nothing to ask: 203.
     */
    @Test
    public void laterLaunchesAskForStorageOnly() {
        config.put("is_show_privacy_agreement", 0);
        // Storage is marked as requested before, and Robolectric shows no rationale, so the
        // manager skips the system prompt.
        SPUtils.put(app, STORAGE[0], "request");
        PermissionDataManager m = manager();
        m.initShowAgreementDialog();
        assertNull("no system prompt", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(text("auth_store_desc"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(PHONE);
        m.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertEquals("[200]", results.toString());

        // Both groups are revoked and a new manager starts. Storage is asked for again, phone
        // state is not, and the grant reports 200.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app).denyPermissions(PHONE);
        manager().initShowAgreementDialog();
        answerPrompt(Arrays.asList(STORAGE), true);
        assertNull("phone state not asked again", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[200, 200]", results.toString());

        shadowOf(app).grantPermissions(PHONE);
        // With both groups granted and nothing left to ask, the manager reports 203 without
        // showing any dialog.
        manager().initShowAgreementDialog();
        assertEquals("[200, 200, 203]", results.toString());
    }
}
