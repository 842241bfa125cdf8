package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendatro.sdk.API;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.utils.oauth.OauthCheckUtil;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.LoginRoutes;
import com.fendatro.testing.RecordingCallBack;
import com.fendatro.testing.TestEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login tests' start: a device with no saved account, the SDK started as the app starts it
 * (privacy flow off), the users the game's onLoginResult got, and the views of the SDK's dialogs.
 */
public final class LoginUi {
    /**
     * The login dialog's fragment tag.
     */
    public static final String LOGIN = "logindialog";

    public final GameServer server;
    public final LoginRoutes routes;
    public final Activity activity;
    /**
     * Records the game's callbacks: inits and the users onLoginResult got.
     */
    private final RecordingCallBack game = new RecordingCallBack();
    public final List<SDKUser> users = game.users;

    private LoginUi(GameServer server) {
        this.server = server;
        this.routes = LoginRoutes.get();
        // Each LoginUi gets its own activity, so no fragments carry over.
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The server is started (TestEnv.start) and may carry changed do=update settings. */
    public static LoginUi start(GameServer server) {
        // Removing privacy_agreement_config keeps the privacy flow off. This must happen before
        // initSDK reads do=update.
        server.updateInfo.remove("privacy_agreement_config");
        final LoginUi ui = new LoginUi(server);
        API.getInstance().initSDK(ui.activity, null, ui.game);
        // initSDK reports back asynchronously; tests act only after onInitResult.
        TestEnv.await("onInitResult", () -> !ui.game.inits.isEmpty());
        return ui;
    }

    /**
     * The saved-account file outlives a test: LoginInfoUtils keeps the path of the first test's
     * external storage, which Robolectric does not remove between tests.
     */
    /** As an app with QQ/WeChat ids in its manifest: OauthCheckUtil reads them once, when first made. */
    public static void withOauthIds() throws Exception {
        metaData().putString("FENDATRO_WXAPPID", "wx2024");
        metaData().putString("FENDATRO_QQAPPID", "1101");
        // A new OauthCheckUtil is put into mInstance after the ids are written, so it reads these
        // ids. An instance made earlier would keep the ids it read then.
        Constructor<OauthCheckUtil> c = OauthCheckUtil.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field instance = OauthCheckUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, c.newInstance());
    }

    /** The app's manifest meta-data, for a test to change before the SDK starts. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the mutable package info, so changes to this bundle are what the app reads.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** What the app does to log in: API.login, then the login dialog. */
    public void openLogin() {
        API.getInstance().login(activity);
        TestEnv.await("login dialog", () -> fragment(LOGIN) != null);
    }

    public Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String tag, String id) {
        // A missing fragment fails with a NullPointerException; a missing id gives null.
        return (T) fragment(tag).getView().findViewById(RUtils.getResId("id", id));
    }

    public String text(String tag, String id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    public void type(String tag, String id, String text) {
        ((TextView) view(tag, id)).setText(text);
    }

    public void click(String tag, String id) {
        view(tag, id).performClick();
    }

    public void tickAgreement(String tag) {
        ((CheckBox) view(tag, "fendatro_cb_accept_agreement")).setChecked(true);
    }

    /** The account page of the open login dialog: fills it in, ticks the agreement and taps login. */
    public void loginWith(String uname, String pwd) {
        type(LOGIN, "fendatro_et_account_login_account", uname);
        type(LOGIN, "fendatro_et_account_login_password", pwd);
        // The agreement is ticked on every call, since login without it is refused before any
        // request.
        tickAgreement(LOGIN);
        click(LOGIN, "fendatro_btn_login_account");
    }

    public void awaitToast(String text) {
        TestEnv.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public void awaitUser() {
        TestEnv.await("onLoginResult", () -> !users.isEmpty());
    }
}
