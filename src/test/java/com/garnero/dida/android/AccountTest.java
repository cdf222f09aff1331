/*
 * Drives the account screens in Robolectric against the backend set up by BackendTest. Each test
 * opens activities, types with Host.type, clicks, and uses Host.waitUntil to wait for toasts,
 * started screens or stored preferences. Screens opened through open are recorded so they can be
 * torn down after each test. The kyFile preferences show what the app saved, and backend.lastCode
 * supplies the verification codes the server issued.
 */
package com.garnero.dida.android;

import static com.garnero.dida.host.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.ui.country.CountryActivity;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Guest start, login, register, country, forgot / change password and push, against the backend stand-in. */
public class AccountTest extends BackendTest {
    /**
     * Controllers of every screen opened through open, in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy(); // stops the code countdown timers
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen is live before the test touches it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static String pref(String key) {
        // Reads the app's own preferences file. The assertions treat an unset key as an empty
        // string.
        return SharedPreUtils.getStrSharePre(RuntimeEnvironment.getApplication(), "kyFile", key);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for the toast with this text. */
    static void clickForToast(Activity a, int id, String toast) {
        // Reset first so a toast left over from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        Host.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app asks for this screen (started screens are kept app-wide, earlier ones are passed over). */
    static void waitForNext(Activity a, Class<?> next) {
        Host.waitUntil(() -> {
            // Each call pops one queued intent, so polls discard intents for other screens until
            // the wanted one appears.
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && next.getName().equals(i.getComponent().getClassName());
        });
    }

    /**
     * Returns without waiting; callers wait for the outcome they expect.
     */
    private Activity login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.usr_et, phone);
        type(login, R.id.pwd_et, password);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void guestStartStoresDeviceTokenAndSendsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(SplashActivity.class, null);
        // Waits until the splash flow has stored the device token.
        Host.waitUntil(() -> !pref("device_token").isEmpty());
        assertNull(Utils.getLogin4Sp(RuntimeEnvironment.getApplication())); // a guest, not a user
        // The feedback endpoint answers 403 without a known token: accepted means the guest token went along.
        PerFeedbackActivity feedback = open(PerFeedbackActivity.class, null);
        type(feedback, R.id.et_accout, "Nice shop");
        clickForToast(feedback, R.id.confirmBtn, "提交成功");
    }

    @Test
    public void loginMainOpensLoginAndRegisterAndClosesOnLogin() {
        LoginMainActivity main = open(LoginMainActivity.class, null);
        click(main, R.id.login_btn);
        // Each click queues one intent, read back in order.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.register_btn);
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.sendBroadcast(new Intent("KY_LOGIN_SUCCESS"));
        // Settles the main looper so the broadcast is delivered before the finishing check.
        Host.settle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordLoginStoresTokenAndOpensMain() {
        Activity login = login("3331234567", Session.PASSWORD);
        waitForNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertFalse(pref("token").isEmpty());
        // usrStr holds the country code and number separated by a space; login starts with +39.
        assertEquals("39 3331234567", pref("usrStr"));
        LoginUserData stored = SharedPreUtils.readLoginUserData(RuntimeEnvironment.getApplication());
        // The token in the saved user must match the separately stored token.
        assertEquals(pref("token"), stored.getToken());
        assertEquals("Mario", LoginUserData.getInstance().getNickName());
    }

    @Test
    public void wrongPasswordShowsServerMsgAndForgotLinkOpensForgot() {
        Activity login = login("3331234567", "bad-password");
        // Waits for any toast and then checks its text, so a wrong message fails the assertion
        // instead of timing out.
        Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A failed login must leave no token.
        assertTrue(pref("token").isEmpty());
        assertFalse(login.isFinishing());
        click(login, R.id.forget_tv);
        assertEquals(ForgotPwdOneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryPickerPutsTheChosenCodeIntoLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        assertEquals("+39", ((TextView) login.findViewById(R.id.cn_tv)).getText().toString());
        click(login, R.id.cn_tv);
        // The same intent is used to open the picker and later to route its result back.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CountryActivity.class.getName(), asked.getComponent().getClassName());
        CountryActivity picker = open(CountryActivity.class, asked);
        ListView list = (ListView) picker.findViewById(R.id.country_list);
        int china = -1;
        // Keeps the last row whose text contains +86. The loop uses item positions, and the row
        // position is also passed as the id.
        for (int i = 0; i < list.getCount(); i++) if (String.valueOf(list.getItemAtPosition(i)).contains("+86")) china = i;
        list.performItemClick(null, china, china);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to login by hand, from its result code and intent.
        shadowOf(login).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+86", ((TextView) login.findViewById(R.id.cn_tv)).getText().toString());
    }

    @Test
    public void registerWithBackendCodeThenAutoLogin() {
        LoginRegisterActivity reg = open(LoginRegisterActivity.class, null);
        type(reg, R.id.usr_et, "3339876543");
        Button codeBtn = (Button) reg.findViewById(R.id.code_btn);
        codeBtn.performClick();
        // A disabled button means the code request went out and the countdown started.
        Host.waitUntil(() -> !codeBtn.isEnabled());
        // The label is the seconds left followed by the string resource, starting at 60.
        assertEquals("60" + str(R.string.login_get_smscode_after), codeBtn.getText().toString());
        Host.waitUntil(() -> codeBtn.getText().toString().startsWith("59")); // the countdown runs
        // The real code the backend issued for this number.
        type(reg, R.id.code_et, backend.lastCode("3339876543"));
        type(reg, R.id.pwd_et, "secret1");
        type(reg, R.id.pwd_et2, "secret1");
        click(reg, R.id.login_btn);
        waitForNext(reg, MainActivity.class);
        assertEquals("39 3339876543", pref("usrStr"));
        assertEquals(pref("token"), LoginUserData.getInstance().getToken());
        // Registering also fills the in-memory user with the same token and the combined user
        // name.
        assertEquals("39 3339876543", LoginUserData.getInstance().getUserName());
    }

    @Test
    public void registerRulesEachGiveTheirToast() {
        LoginRegisterActivity reg = open(LoginRegisterActivity.class, null);
        clickForToast(reg, R.id.code_btn, str(R.string.login_input_phone));
        clickForToast(reg, R.id.login_btn, str(R.string.login_input_phone));
        type(reg, R.id.usr_et, "3339876543");
        // With a phone but no code, the missing code is reported first.
        clickForToast(reg, R.id.login_btn, str(R.string.login_smscode_error));
        type(reg, R.id.code_et, "123456");
        type(reg, R.id.pwd_et, "secret1");
        type(reg, R.id.pwd_et2, "secret2");
        // Mismatched passwords give login_input_pwd.
        clickForToast(reg, R.id.login_btn, str(R.string.login_input_pwd));
        type(reg, R.id.pwd_et, "abc");
        type(reg, R.id.pwd_et2, "abc");
        // Matching but short passwords give login_pwd_error2.
        clickForToast(reg, R.id.login_btn, str(R.string.login_pwd_error2));
        type(reg, R.id.pwd_et, "secret1");
        type(reg, R.id.pwd_et2, "secret1");
        // All local rules now pass, but no code was requested from the backend, so the server's
        // rejection text appears.
        clickForToast(reg, R.id.login_btn, "request a verification code first"); // the server's msg
        // The submit button is enabled again after a server rejection.
        assertTrue(reg.findViewById(R.id.login_btn).isEnabled());
        ((android.widget.CheckBox) reg.findViewById(R.id.cb)).setChecked(false);
        // With the agreement box unchecked, its toast appears.
        clickForToast(reg, R.id.login_btn, str(R.string.login_agreement));
        // No attempt in this test stored a token.
        assertTrue(pref("token").isEmpty());
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneSignsIn() {
        ForgotPwdOneActivity forgot = open(ForgotPwdOneActivity.class, null);
        assertEquals(str(R.string.login_pwd_title1), ((TextView) forgot.findViewById(R.id.title_tv)).getText().toString());
        type(forgot, R.id.usr_et, "3331234567");
        click(forgot, R.id.code_btn);
        Host.waitUntil(() -> !forgot.findViewById(R.id.code_btn).isEnabled());
        type(forgot, R.id.code_et, backend.lastCode("3331234567"));
        type(forgot, R.id.pwd_et, "newpass1");
        type(forgot, R.id.pwd_et2, "newpass1");
        // The success toast comes before the screen closes; the later login with the new password
        // proves the reset.
        clickForToast(forgot, R.id.login_btn, str(R.string.success_str));
        assertTrue(forgot.isFinishing());
        waitForNext(login("3331234567", "newpass1"), MainActivity.class);
    }

    @Test
    public void forgotPasswordRules() {
        ForgotPwdOneActivity forgot = open(ForgotPwdOneActivity.class, null);
        clickForToast(forgot, R.id.login_btn, str(R.string.login_input_phone));
        type(forgot, R.id.usr_et, "3331234567");
        type(forgot, R.id.code_et, "000000");
        type(forgot, R.id.pwd_et, "newpass1");
        type(forgot, R.id.pwd_et2, "newpass2");
        // With a code typed, mismatched passwords are reported before any server call.
        clickForToast(forgot, R.id.login_btn, str(R.string.login_pwd_error));
        type(forgot, R.id.pwd_et2, "newpass1");
        click(forgot, R.id.code_btn);
        Host.waitUntil(() -> backend.lastCode("3331234567") != null);
        // Picks a code sure to differ from the real one.
        String wrong = backend.lastCode("3331234567").equals("000000") ? "111111" : "000000";
        type(forgot, R.id.code_et, wrong);
        clickForToast(forgot, R.id.login_btn, "wrong verification code");
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void changePasswordFromSettingsForResult() throws Exception {
        // Starts signed in, so settings can pass the user's mobile to the next screen.
        Session.signIn();
        SettingActivity settings = open(SettingActivity.class, null);
        click(settings, R.id.pwd_tv);
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("3331234567", asked.getStringExtra("mobile"));
        ForgotPwdTwoActivity two = open(ForgotPwdTwoActivity.class, asked); // asks for a code on opening
        // Opening the screen requests a code by itself, so the test waits for the code and the
        // disabled button.
        Host.waitUntil(() -> backend.lastCode("3331234567") != null && !two.findViewById(R.id.code_btn).isEnabled());
        type(two, R.id.code_et, backend.lastCode("3331234567"));
        type(two, R.id.pwd_et, "changed1");
        click(two, R.id.login_btn);
        Host.waitUntil(two::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
        // The RESULT_OK is delivered to settings by hand, which then shows its changed-password
        // toast.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(str(R.string.screens_pwd_changed), ShadowToast.getTextOfLatestToast());
        SharedPreUtils.clearSharePre(RuntimeEnvironment.getApplication(), "kyFile", "token");
        // Logging in with the changed password proves the server kept it.
        waitForNext(login("3331234567", "changed1"), MainActivity.class);
    }

    @Test
    public void pushRegistrationStoresAndUploadsTheRegIdThroughTheAppLogger() {
        // No screen is opened: push registration runs with the application, stores its id as
        // cur_token, and the backend must then know that id.
        Host.waitUntil(() -> !pref("cur_token").isEmpty());
        Host.waitUntil(() -> backend.hasPushToken(pref("cur_token")));
        // The app logger's tag must hold a registration message.
        assertTrue(ShadowLog.getLogsForTag(KYApplication.TAG).stream().anyMatch(l -> l.msg.contains("register")));
    }
}
