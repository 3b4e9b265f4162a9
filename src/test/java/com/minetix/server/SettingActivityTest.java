/*
 * Covers SettingActivity: saving the server and interval settings, which users see the location
 * entry, the password-change dialog and the instruction page. The static NDApplication.username is
 * set before each activity is built, because what the screen shows depends on it.
 */
package com.minetix.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minetix.server.base.NDApplication;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTest {
    /**
     * The store the screen is checked against: its fields must show these values, and saving must
     * write them back.
     */
    private SPUtils sp = SPUtils.getInstance();

    private SettingActivity open(String user) {
        NDApplication.username = user;
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Looks a view up in either an Activity or an AlertDialog; any other object fails the cast.
     */
    private static TextView tv(Object a, int id) {
        return a instanceof Activity ? ((Activity) a).findViewById(id) : ((AlertDialog) a).findViewById(id);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void saveStoresSettingsAndExits() {
        sp.put("lamp_space", "5");
        sp.put("gps", false);
        sp.put("gps_space", "60");
        // A running lamp list, checked at the end to finish along with the settings screen.
        ActivityController<LampActivity> lamps = Robolectric.buildActivity(LampActivity.class).setup();
        SettingActivity a = open("admin");
        int[] ids = {R.id.setting_edit_domain, R.id.setting_edit_port, R.id.setting_edit_lamp_space, R.id.setting_edit_gps_space};
        String[] keys = {"site", "port", "lamp_space", "gps_space"}, vals = {"lamp.test", "7001", "15", "45"};
        // Each of the four fields must first show its stored value for site, port, lamp_space and
        // gps_space, then gets a new one.
        for (int i = 0; i < 4; i++) {
            assertEquals(sp.getString(keys[i]), tv(a, ids[i]).getText().toString());
            tv(a, ids[i]).setText(vals[i]);
        }
        CheckBox gps = a.findViewById(R.id.setting_cb_gps);
        assertFalse(gps.isChecked());
        gps.setChecked(true);
        // Accepts the confirmation expected from turning gps on.
        answerConfirm(DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.setting_tv_save).performClick();
        for (int i = 0; i < 4; i++) {
            assertEquals(vals[i], sp.getString(keys[i]));
        }
        assertTrue(sp.getBoolean("gps", false));
        // Saving also pushes site and port into NDSoapUtil's static domain and port.
        assertEquals("lamp.test", NDSoapUtil.domain);
        assertEquals("7001", NDSoapUtil.port);
        assertTrue(a.isFinishing() && lamps.get().isFinishing());
        lamps.pause().stop().destroy();  // the lamp list started no location client while gps was off
    }

    @Test
    public void locationOnlyForNamedUsers() {
        // The location entry is hidden for "operator" but shown for "user_alpha" and "admin".
        assertEquals(View.GONE, open("operator").findViewById(R.id.setting_acq_location).getVisibility());
        assertEquals(View.VISIBLE, open("user_alpha").findViewById(R.id.setting_acq_location).getVisibility());
        SettingActivity a = open("admin");
        View loc = a.findViewById(R.id.setting_acq_location);
        assertEquals(View.VISIBLE, loc.getVisibility());
        loc.performClick();
        assertEquals(LocationActivity.class.getName(), next(a));
    }

    @Test
    public void modifyPasswordChecksThenUpdates() throws Exception {
        open("admin").findViewById(R.id.setting_tv_modify).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        int[] ids = {R.id.dialog_modify_old_pass, R.id.dialog_modify_new_pass, R.id.dialog_modify_new_check_pass};
        // Each step is the old, new and repeated password, then the expected toast: the three
        // local checks come first, a wrong old password is refused with the service's text after
        // "修改失败：", and only the last step succeeds.
        String[][] steps = {{"", "", "", "原密码不能为空"}, {"666666", "", "", "新密码不能为空"},
                {"666666", "a1", "a2", "两次新密码不一致，请重新输入"}, {"bad", "n1", "n1", "修改失败：原密码错误"},
                {"666666", "n1", "n1", "修改成功"}};
        for (String[] s : steps) {
            for (int i = 0; i < 3; i++) {
                tv(d, ids[i]).setText(s[i]);
            }
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(d.isShowing());  // the click returns before the server answers
            // Waits for the step's toast and for the dialog to stay open on every step but the
            // last, which closes it.
            await(() -> s[3].equals(toast()) && (s != steps[4]) == d.isShowing());
        }
        // The change reached the service: logging in with the new password returns 0.
        assertEquals(0, new NDSoapUtil().Login("admin", "n1", new StringBuilder()));
    }

    @Test
    public void instructionShowsTextAndGoesBack() {
        SettingActivity a = open("admin");
        a.findViewById(R.id.setting_tv_instruction).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), i.getComponent().getClassName());
        InstructionActivity ins = Robolectric.buildActivity(InstructionActivity.class, i).setup().get();
        // The page shows the instruction_text string resource in full.
        assertEquals(ins.getString(R.string.instruction_text), tv(ins, R.id.instruction_tv_content).getText().toString());
        ins.findViewById(R.id.instruction_iv_back).performClick();
        assertTrue(ins.isFinishing());
    }
}
