/*
 * Drives MainActivity, the message list, from the lamp list's message button through grouping,
 * deletion and the two ways into SendActivity. Messages go straight into the database through msg
 * before the activity is built, and rows renders the adapter to compare the device codes it shows.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.model.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    /**
     * Builds one Message from the three given fields and inserts it; its other fields keep their
     * defaults.
     */
    static void msg(String user, String devices, String content) {
        Message m = new Message();
        m.username = user;
        m.devices = devices;
        m.content = content;
        DatabaseManager.getInstance().insert(m);
    }

    /**
     * Renders each adapter position with getView and no recycled view, then joins the device-code
     * texts with single spaces; trim drops the trailing space, so an empty list gives an empty
     * string.
     */
    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            sb.append(((TextView) r.findViewById(R.id.item_main_devices)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listGroupsDeletesAndOpensCompose() {
        msg("admin", "L001", "a");
        msg("admin", "L001", "b");
        msg("bob", "L003", "x");
        msg("admin", "L002", "c");
        ActivityController<LampActivity> lamps = Robolectric.buildActivity(LampActivity.class).setup();
        lamps.get().findViewById(R.id.lamp_iv_msg).performClick();  // the user's way in, from the lamp list
        Intent started = shadowOf(lamps.get()).getNextStartedActivity();
        lamps.pause().stop();  // ends the lamp list's refresh timer, as leaving it does
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity act = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ListView lv = act.findViewById(R.id.main_lv_msg);
        // One row per device code: L001's two messages share a row, bob's L003 is not listed, and
        // L002, inserted last, comes first.
        assertEquals("L002 L001", rows(lv));

        // Long-presses position 1, the L001 row, then accepts the confirmation dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", toast());
        assertEquals("L002", rows(lv));
        // Both L001 messages are gone while bob's L003 message is left, so the delete only reaches
        // the chosen device.
        assertEquals(0, DatabaseManager.getInstance().getList(Message.class, "devices", "L001").size());
        assertEquals(1, DatabaseManager.getInstance().getList(Message.class, "devices", "L003").size());

        // After the delete the L002 row is at position 0; tapping it opens SendActivity for a
        // result with request code 2 and that row's message, content "c", as the "bean" extra.
        shadowOf(lv).performItemClick(0);
        IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(2, next.requestCode);
        assertEquals(SendActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("c", ((Message) next.intent.getSerializableExtra("bean")).content);

        // The new-message button uses request code 1, distinct from the 2 used when a row is
        // tapped.
        act.findViewById(R.id.main_ll_new_msg).performClick();
        next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        assertEquals(SendActivity.class.getName(), next.intent.getComponent().getClassName());

        // A first back press only shows the press-again toast and leaves the activity running.
        act.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(act.isFinishing());
    }
}
