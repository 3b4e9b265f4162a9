/*
 * Exercises SendActivity: saving a message from the compose screen MainActivity opens, and filling
 * a template's {name} placeholders through the site and time dialogs, plus TemplateDialog's site
 * dialog on its own. Helpers seed BackUps rows linked by up_id and Template rows in the database
 * before any activity reads them.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Message;
import com.minetix.server.model.Template;
import com.minetix.server.widget.TemplateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SendActivityTest extends AppTest {

    /**
     * Inserts and returns the row; callers read its id right after the insert, so they rely on the
     * insert having assigned it.
     */
    static BackUps ups(String name, String upId) {
        BackUps b = new BackUps();
        b.name = name;
        b.up_id = upId;
        DatabaseManager.getInstance().insert(b);
        return b;
    }

    /**
     * Seeds two roots with up_id "0": "车站" with the children "北站" and "南站" in that order, and "线路"
     * with none. Spinner position 1 under "车站" is therefore "南站".
     */
    static void station() {
        String id = String.valueOf(ups("车站", "0").id);
        ups("北站", id);
        ups("南站", id);
        ups("线路", "0");
    }

    static void template(String content) {
        Template t = new Template();
        t.content = content;
        DatabaseManager.getInstance().insert(t);
    }

    /**
     * Accepts the dialog, then runs the main looper's queued work, so a dialog opened by that
     * answer exists before the next lookup.
     */
    static void ok(android.app.Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresMessageAndListReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_new_msg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        send.findViewById(R.id.send_btn_save).performClick();
        // Saving with empty devices and content only warns and keeps the screen open.
        assertEquals("设备和内容不能为空", toast());
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.send_edit_devices)).setText("L004");
        ((EditText) send.findViewById(R.id.send_edit_content)).setText("开灯");
        send.findViewById(R.id.send_btn_save).performClick();
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The saved message carries the user name "admin" along with the typed fields.
        Message m = DatabaseManager.getInstance().getList(Message.class, "username", "admin").get(0);
        assertEquals("L004 开灯", m.devices + " " + m.content);

        // Hands SendActivity's RESULT_OK back to MainActivity, whose list must then show the new
        // message.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        ListView lv = main.findViewById(R.id.main_lv_msg);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("L004", MainActivityTest.rows(lv));
    }

    @Test
    public void templateFillsSiteAndTime() {
        station();
        template("{车站}{时间}到");
        Message bean = new Message();
        bean.devices = "L002";
        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                new Intent().putExtra("bean", bean)).setup().get();
        // A "bean" extra pre-fills the devices field from that message.
        assertEquals("L002", text(send, R.id.send_edit_devices));

        // Tapping the template opens the site dialog first; accepting it opens the time picker.
        shadowOf((ListView) send.findViewById(R.id.send_lv_template)).performItemClick(0);
        AlertDialog site = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) site.findViewById(R.id.dialog_site_spinner)).setSelection(1);
        ok(site);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        ok(time);
        // Worked case: "{车站}" becomes the chosen "南站" and "{时间}" becomes 8:05 written as "08:05",
        // each part padded to two digits.
        assertEquals("南站08:05到", text(send, R.id.send_edit_content));
    }

    @Test
    public void siteDialogReplacesAllUsesEmptyAndRemembers() {
        station();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] out = new String[1];
        // Keeps only the third argument, the filled-in text; the one-element array lets the lambda
        // write it.
        TemplateDialog.SiteListener l = (ud, s, content) -> out[0] = content;
        TemplateDialog.showSiteDialog(act, "{车站}-{车站}/{线路}", "", "", null, l);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.dialog_site_spinner)).setSelection(1);
        ok(d);
        // Every "{车站}" gets the choice, while "{线路}", whose root has no children, is replaced by
        // "空".
        assertEquals("南站-南站/空", out[0]);

        TemplateDialog.showSiteDialog(act, "{车站}", "", "", null, l);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog starts with the last choice already selected.
        assertEquals("南站", ((Spinner) d.findViewById(R.id.dialog_site_spinner)).getSelectedItem());
    }
}
