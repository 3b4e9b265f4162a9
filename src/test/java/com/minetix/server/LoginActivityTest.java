/*
 * Tests for app start, the login screen and the update check, against the local test server. start
 * builds a new LoginActivity each time, and login types a name and password and taps submit after
 * clearing earlier toasts. The tests check the saved settings (last_login, site, port, apk_path),
 * the local database the app fills at start, the toasts and the activities started. useServer(2)
 * makes the server offer a newer APK, which brings up the update dialog.
 */
package com.minetix.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.model.Template;
import com.minetix.server.model.User;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class LoginActivityTest extends AppTest {
    private static final String FAIL = "登录失败，请检查输入的用户名或密码是否正确";
    private LoginActivity act;
    /**
     * Values put into this shared settings store are the ones the app reads back.
     */
    private SPUtils sp = SPUtils.getInstance();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private void start() {
        act = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText name() {
        return act.findViewById(R.id.login_edit_name);
    }

    private void login(String name, String pass) {
        // Resetting toasts means that showedToast and the latest-toast checks see only this
        // attempt.
        ShadowToast.reset();
        name().setText(name);
        ((EditText) act.findViewById(R.id.login_edit_pass)).setText(pass);
        act.findViewById(R.id.login_btn_submit).performClick();
    }

    @Test
    public void appStartReadsServerAndOpensDatabase() {
        sp.put("site", "lamp.test");
        sp.put("port", "7001");
        // Running onCreate again reloads the saved site and port into NDSoapUtil, overriding what
        // setUpApp set.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("lamp.test", NDSoapUtil.domain);
        assertEquals("7001", NDSoapUtil.port);
        User u = new User();
        u.name = "operator";
        DatabaseManager.getInstance().insert(u);
        assertEquals(1, DatabaseManager.getInstance().getUser("operator").size());
    }

    @Test
    public void loginOpensLampList() throws Exception {
        sp.put("last_login", "user_alpha");
        start();
        assertEquals("user_alpha", name().getText().toString());
        assertEquals("IMEI：" + IMEI, ((TextView) act.findViewById(R.id.login_imei)).getText().toString());
        // The second start checks that opening the screen again does not add another copy of the
        // default admin user.
        start();
        List<User> admins = DatabaseManager.getInstance().getUser("admin");
        assertEquals(1, admins.size());
        assertEquals("666666", admins.get(0).password);
        assertEquals(1, admins.get(0).isSuper);
        List<Template> t = DatabaseManager.getLiteOrm().query(Template.class);
        assertEquals(1, t.size());
        assertEquals("{时间}，{上下行} 次列车通过{车站}", t.get(0).content);
        login("admin", "666666");
        assertNull(shadowOf(act).peekNextStartedActivity());  // the click returns before the server answers
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals("登录成功", toast());
        assertEquals(LampActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // A successful login saves the name, and the next screen fills the name field from it.
        assertEquals("admin", sp.getString("last_login"));
    }

    @Test
    public void passwordToggleShowsAndHides() {
        start();
        ImageView b = act.findViewById(R.id.login_btn_show_pass);
        EditText p = act.findViewById(R.id.login_edit_pass);
        b.performClick();
        // Each tap flips the tag, the icon and the input type, so two taps bring the field back to
        // a hidden password.
        assertEquals("hide", b.getTag());
        assertEquals(R.drawable.ic_visibility_off_24dp, shadowOf(b.getDrawable()).getCreatedFromResId());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, p.getInputType());
        b.performClick();
        assertEquals("show", b.getTag());
        assertEquals(R.drawable.ic_visibility_24dp, shadowOf(b.getDrawable()).getCreatedFromResId());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, p.getInputType());
    }

    @Test
    public void loginRefusals() throws Exception {
        // With no device id, even the right password fails with a different message; the
        // wrong-password cases run first to show they fail before that check.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        start();
        login("admin", "bad");
        await(() -> FAIL.equals(toast()));
        // FAIL is the latest toast, and the password-error toast shown before it in the same
        // attempt is found with showedToast.
        assertTrue(ShadowToast.showedToast("密码错误"));
        login("admin", "");
        await(() -> FAIL.equals(toast()));
        // After an empty password the name field is cleared as well.
        assertEquals("", name().getText().toString());
        login("admin", "666666");
        await(() -> "登录失败，请检查应用权限是否全部打开".equals(toast()));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void newerApkOpensUpdateDialogAndInstaller() throws Exception {
        // The server offers version 2, which is newer than the installed version, so a dialog
        // naming the version appears.
        useServer(2);
        start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The APK is saved as app.apk in the files directory, its path is stored in apk_path, and
        // the installer gets it as a content URI from the file provider.
        File f = new File(sp.getString("apk_path"));
        assertEquals(new File(act.getFilesDir(), "app.apk"), f);
        assertTrue(f.length() > 0);
        assertEquals("content://com.minetix.server.fileprovider/apk/app.apk", i.getData().toString());
    }

    @Test
    public void upToDateDeletesStaleApkAndSettingsSaysLatest() throws Exception {
        // A leftover APK file while the server offers no newer version: the app deletes the file,
        // clears apk_path and shows no dialog.
        File f = new File(app().getFilesDir(), "app.apk");
        assertTrue(f.createNewFile());
        sp.put("apk_path", f.getPath());
        start();
        await(() -> sp.getString("apk_path").isEmpty());
        assertFalse(f.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The check button in settings asks the same server and reports that the app is already up
        // to date.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_tv_check).performClick();
        await(() -> "已是最新版本".equals(toast()));
    }
}
