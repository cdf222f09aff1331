/*
 * Robolectric tests cover MainActivity's tabs, the personal tab's rows, avatar upload from the
 * album and the camera, profile editing, settings and the about screen. State passes between
 * screens through SharedPreUtils (the saved LoginUserData and the "kyFile" preferences) and
 * through the backend. Tests therefore check both stores after UI actions, reading the backend
 * with profile(). The click, clickForToast, pref, str and waitForNext helpers come from
 * AccountTest.
 */
package com.garnero.dida.android;

import static com.garnero.dida.android.AccountTest.click;
import static com.garnero.dida.android.AccountTest.clickForToast;
import static com.garnero.dida.android.AccountTest.pref;
import static com.garnero.dida.android.AccountTest.str;
import static com.garnero.dida.android.AccountTest.waitForNext;
import static com.garnero.dida.host.Host.type;
import static com.garnero.dida.host.Session.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnero.dida.host.BackendTest;
import com.garnero.dida.host.Host;
import com.garnero.dida.host.Session;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.utils.SharedPreUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

/** Main tabs, personal tab, avatar, profile, settings and about us, against the backend stand-in. */
public class PersonalTest extends BackendTest {
    /**
     * This is the Robolectric application whose preferences SharedPreUtils reads and writes, and
     * whose shadow records popups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the backend answers for the signed-in user's customer/profile. */
    private static JSONObject profile() throws Exception {
        // This reads the backend's own copy of the profile, independent of what the app cached, so
        // the two can be compared.
        return new JSONObject(api("GET", "customer/profile", null));
    }

    private static MainActivity mainOnTab(int tab) {
        // The "tab" extra picks the starting tab: 3 is the personal tab, and 0 is the tab the app
        // falls back to.
        return Host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab));
    }

    @Test
    public void mainLoadsProfileAndSettingsAndShowsCartBadge() throws Exception {
        // The saved user is made stale (cart count 0, no nickname), so the checks prove
        // MainActivity refreshed it from the backend.
        LoginUserData stale = Session.signIn();
        stale.setShoppingCartCount(0);
        stale.setNickName(null);
        SharedPreUtils.saveLoginUserData(app, stale);
        mainOnTab(0);
        // The test waits for both the badge and the stored server phone, so that the profile and
        // the settings have both arrived.
        Host.waitUntil(() -> MainActivity.count_tv.getVisibility() == View.VISIBLE && !pref("ky_server_phone").isEmpty());
        assertEquals("2", MainActivity.count_tv.getText().toString()); // two lines in the seeded cart
        LoginUserData stored = SharedPreUtils.readLoginUserData(app);
        assertEquals("Mario", stored.getNickName());
        assertEquals(2, stored.getShoppingCartCount());
        // The tax and minimum values from the settings are kept as ints under "kyFile".
        assertEquals(22, SharedPreUtils.getIntSharePre(app, "kyFile", "ky_cfg_tax"));
        assertEquals(5000, SharedPreUtils.getIntSharePre(app, "kyFile", "ky_cfg_min"));
        assertEquals("+39 02 8765 4321", pref("ky_server_phone"));
    }

    @Test
    public void personalTabLoggedOutOpensLoginOnceThenGoesHome() {
        // No one is signed in, so asking for tab 3 starts LoginActivity. On resume, still logged
        // out, the main screen shows tab 0 and starts nothing more.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 3)).setup();
        waitForNext(c.get(), LoginActivity.class);
        c.pause().resume(); // back from login, still logged out
        assertEquals(0, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void personalTabShowsCompanyAndEachRowOpensItsScreen() throws Exception {
        Session.signIn();
        MainActivity main = mainOnTab(3);
        assertEquals("Trattoria Da Mario", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Via Roma 1, 20121 Milano", ((TextView) main.findViewById(R.id.account_tv)).getText().toString());
        Host.waitUntil(() -> !pref("ky_server_phone").isEmpty());
        // This drains intents started during loading, so each row click below is matched to
        // exactly the intent it started.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // screens and rows are parallel. A null entry means that row dials the server phone
        // instead of opening a screen.
        Class<?>[] screens = {OrderManagerActivity.class, PerAddressActivity.class, null, PerFeedbackActivity.class,
                PerCollectActivity.class, PerMsgActivity.class, SettingActivity.class, AboutUsActivity.class};
        int[] rows = {R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_DIAL, started.getAction());
                // The dial URI carries the phone number that the settings stored in
                // ky_server_phone.
                assertEquals("tel:+39 02 8765 4321", started.getData().toString());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAndBoundToTheProfile() throws Exception {
        LoginUserData user = Session.signIn(); // a user without an address, so without the card: the avatar stays
        // This deletes the first address on the backend. Clearing the saved copy as well keeps
        // both stores in agreement, which hides rl0.
        api("DELETE", "customer/address/" + new JSONArray(api("GET", "customer/addresses", null)).getJSONObject(0).getString("id"), null);
        user.setAddress(null);
        SharedPreUtils.saveLoginUserData(app, user);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 3)).setup();
        MainActivity main = screen.get();
        assertEquals(View.GONE, main.findViewById(R.id.rl0).getVisibility());
        // Tapping the avatar shows a PopupWindow of sources. Choosing the album closes it and
        // starts ACTION_GET_CONTENT for a result.
        Host.tap(main.findViewById(R.id.avatar_img));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.take_photo_from_album).performClick();
        assertFalse(menu.isShowing());
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // The picker hands back a real JPEG from external storage.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
        picked.getParentFile().mkdirs();
        // This draws a 40 by 30 RGB image with a filled rectangle and writes it as a JPEG file.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(5, 5, 20, 10);
        ImageIO.write(image, "jpg", picked);
        // Returning RESULT_OK with the file URI completes the pick, and upload success is
        // signalled by a toast.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.waitUntil(() -> "上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The uploaded avatar id must match in memory, on the backend profile and in the saved
        // user.
        String id = LoginUserData.getInstance().getAvatar().getId();
        assertEquals(id, profile().getJSONObject("avatar").getString("id"));
        assertEquals(id, SharedPreUtils.readLoginUserData(app).getAvatar().getId());
        // The stored URL is downloaded and decoded, which proves a readable image was saved.
        HttpURLConnection file = (HttpURLConnection) new URL(profile().getJSONObject("avatar").getString("url")).openConnection();
        try (InputStream in = file.getInputStream()) {
            assertTrue(ImageIO.read(in).getWidth() > 0); // the stored picture is the cropped JPEG
        }

        // The camera writes its photo through the address it is handed, then the cropper keeps it.
        Host.tap(main.findViewById(R.id.avatar_img));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo_from_camera).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The JPEG is written through the EXTRA_OUTPUT URI that the capture intent carries, as a
        // camera would.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(image, "jpg", out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // After the capture result, the next started intent is the cropper, and its result sends
        // the new avatar.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        screen.pause().stop().destroy(); // the user leaves while the new avatar is sent: it is still kept
        // The saved id must change from the first upload's id and then agree with the backend.
        Host.waitUntil(() -> !id.equals(SharedPreUtils.readLoginUserData(app).getAvatar().getId()));
        assertEquals(SharedPreUtils.readLoginUserData(app).getAvatar().getId(), profile().getJSONObject("avatar").getString("id"));
        assertEquals("上传成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileSavesNicknameSexAndBirthday() throws Exception {
        Session.signIn();
        PerInfoActivity info = Host.start(PerInfoActivity.class, null);
        assertEquals("Mario", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());
        click(info, R.id.edit_over_ll);
        click(info, R.id.back_btn); // backing out of editing leaves it, unsaved; the next tap edits again
        // After backing out, the nickname is disabled again and the activity keeps running.
        assertFalse(info.findViewById(R.id.nickname_tv).isEnabled() || info.isFinishing());
        click(info, R.id.edit_over_ll);
        assertTrue(info.findViewById(R.id.nickname_tv).isEnabled());
        assertEquals("保存", ((TextView) info.findViewById(R.id.edit_over_tv)).getText().toString());
        type(info, R.id.nickname_tv, "Luigi");
        click(info, R.id.rl3);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.ll3).performClick(); // 女
        sex.findViewById(R.id.right_btn).performClick();
        click(info, R.id.rl2);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePickerDialog month is zero-based, so 4 means May, which the field shows as
        // 2000年05月06日.
        date.updateDate(2000, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        assertEquals("2000年05月06日", ((TextView) info.findViewById(R.id.shengri_tv)).getText().toString());
        clickForToast(info, R.id.edit_over_ll, "保存成功");
        // The expected birthday is local midnight of 2000-05-06 in epoch seconds: milliseconds
        // divided by 1000.
        long birthday = new SimpleDateFormat("yyyy-MM-dd").parse("2000-05-06").getTime() / 1000;
        JSONObject p = profile();
        assertEquals("Luigi", p.getString("nickName"));
        // Choosing ll3 in the sex dialog is stored as gender "F".
        assertEquals("F", p.getString("gender"));
        assertEquals(birthday, p.getLong("birthday"));
        LoginUserData stored = SharedPreUtils.readLoginUserData(app);
        assertEquals("Luigi", stored.getNickName());
        assertEquals(birthday, stored.getBirthday());
    }

    @Test
    public void editProfileRefusesEmptyOrTooLongNickname() throws Exception {
        Session.signIn();
        PerInfoActivity info = Host.start(PerInfoActivity.class, null);
        click(info, R.id.edit_over_ll);
        type(info, R.id.nickname_tv, "");
        clickForToast(info, R.id.edit_over_ll, "请输入昵称");
        click(info, R.id.edit_over_ll);
        // This nickname has 17 letters, one over the 16 allowed. After both refusals, the backend
        // still has Mario.
        type(info, R.id.nickname_tv, "ABCDEFGHIJKLMNOPQ");
        clickForToast(info, R.id.edit_over_ll, "昵称长度16位");
        assertEquals("Mario", profile().getString("nickName"));
    }

    @Test
    public void settingsOpenProfileSwitchSoundAndLogOut() throws Exception {
        Session.signIn();
        // MainActivity is opened first, so the test can see it finish on logout.
        MainActivity main = mainOnTab(0);
        SettingActivity settings = Host.start(SettingActivity.class, null);
        click(settings, R.id.info_tv);
        assertEquals(PerInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        CheckBox voice = (CheckBox) settings.findViewById(R.id.voice_cb);
        assertTrue(voice.isChecked());
        voice.performClick();
        // The sound setting is read with a default of true, so false shows that the tap stored the
        // switch.
        assertFalse(SharedPreUtils.getBooleanSharePre(app, "kyFile", "voice_open", true));
        click(settings, R.id.logout_btn);
        Host.settle(0);
        // Logout clears the token and the saved user, finishes both screens, and opens
        // LoginMainActivity.
        assertTrue(pref("token").isEmpty());
        assertNull(SharedPreUtils.readLoginUserData(app));
        assertTrue(main.isFinishing()); // KY_LOGOUT
        assertTrue(settings.isFinishing());
        assertEquals(LoginMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsShowsAppNameAndVersion() {
        AboutUsActivity about = Host.start(AboutUsActivity.class, null);
        assertEquals(str(R.string.app_name), ((TextView) about.findViewById(R.id.name_tv)).getText().toString());
        // The version text is the screens_version string followed directly by "1.0".
        assertEquals(str(R.string.screens_version) + "1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
    }
}
