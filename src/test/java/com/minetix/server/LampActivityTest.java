/*
 * Tests for the lamp list screen and for LampAdapter, run against the local test server. An
 * ActivityController is kept so that @After can pause, stop and destroy the screen. The row
 * helpers ask the adapter for a new view each time, so they see the adapter's current data rather
 * than the rows the ListView has drawn. Results that arrive later are waited for with await, and
 * blocking confirm dialogs are answered with answerConfirm.
 */
package com.minetix.server;

import static com.minetix.server.LocationActivityTest.fix;
import static com.minetix.server.LocationActivityTest.img;
import static com.minetix.server.R.mipmap.*;
import static com.minetix.server.model.Lamp.DeviceState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.LampAdapter;
import com.minetix.server.model.Lamp;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class LampActivityTest extends AppTest {
    /**
     * gpsUploadsPhonePosition destroys the screen itself and then sets this to null, so that close
     * does not destroy it a second time.
     */
    private ActivityController<LampActivity> lamps;

    private LampActivity open() {
        lamps = Robolectric.buildActivity(LampActivity.class).setup();
        return lamps.get();
    }

    @After
    public void close() {
        if (lamps != null) {
            lamps.pause().stop().destroy();  // ends the refresh timer
        }
    }

    private static View row(LampActivity a, int i) {
        ListView lv = a.findViewById(R.id.lamp_lv_list);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String state(LampActivity a, int i) {
        return text(row(a, i), R.id.item_lamp_state);
    }

    @Test
    public void listShowsLampsAndRefreshes() throws Exception {
        SPUtils.getInstance().put("lamp_space", "1");
        LampActivity act = open();
        ListView lv = act.findViewById(R.id.lamp_lv_list);
        assertEquals(0, lv.getAdapter().getCount());  // the screen is up before the server answers
        await(() -> lv.getAdapter().getCount() == 4);
        String rows = "";
        for (int i = 0; i < 4; i++) {
            rows += text(row(act, i), R.id.item_lamp_name) + " " + state(act, i) + ";";
        }
        assertEquals("路灯一号 分位;路灯二号 合位;广场投光灯 上线;东门投光灯 下线;", rows);
        assertEquals(lamp_on, img(row(act, 1).findViewById(R.id.item_lamp_icon)));
        assertEquals(btn_bkg_off, img(row(act, 1).findViewById(R.id.item_lamp_switch)));
        // The lamp is switched off by calling the server directly, so the change can reach the
        // screen only through the periodic refresh that await keeps running.
        new NDSoapUtil().TurnOffLamp("L002", new StringBuilder());  // switched off elsewhere
        await(() -> state(act, 1).equals("分位"));
    }

    @Test
    public void switchAsksThenTurnsOn() throws Exception {
        LampActivity act = open();
        // An array is used because the observer must change a value captured by an anonymous
        // class.
        int[] changes = {0};
        ((ListView) act.findViewById(R.id.lamp_lv_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        await(() -> changes[0] > 1);  // the list and the timer's first refresh are in, the next one 10 s away
        // answerConfirm is started before the click because the confirm dialog blocks the click.
        // Its thread waits for a dialog that is different from the last one shown.
        answerConfirm(DialogInterface.BUTTON_NEGATIVE);
        row(act, 0).findViewById(R.id.item_lamp_switch).performClick();
        // Answering no sends no turn-on call and leaves the state as it was.
        assertFalse(server.calls().toString().contains("TurnOnLamp"));
        assertEquals("分位", state(act, 0));

        // With the server stopped, a yes gives a failure toast that starts with the action and the
        // lamp name, and the shown state is not changed.
        server.stop();
        answerConfirm(DialogInterface.BUTTON_POSITIVE);
        row(act, 0).findViewById(R.id.item_lamp_switch).performClick();
        await(() -> toast().startsWith("合闸 路灯一号失败："));
        assertEquals("分位", state(act, 0));

        // useServer starts a new server on a new port and saves its address, so the next call
        // reaches it.
        useServer(1);
        answerConfirm(DialogInterface.BUTTON_POSITIVE);
        row(act, 0).findViewById(R.id.item_lamp_switch).performClick();
        assertEquals("分位", state(act, 0));  // the click returns before the server answers
        await(() -> "正在合闸".equals(state(act, 0)));
        // The server records each call with its parameters, here the device code of row 0.
        assertTrue(server.calls().contains("TurnOnLamp {strDevCode=L001}"));
    }

    @Test
    public void gpsUploadsPhonePosition() throws Exception {
        // With the gps setting on, the phone's own position is uploaded under the IMEI. The
        // expected text from MainActivity has plain decimals ("50.0"), while the one from
        // LampActivity has six decimals.
        SPUtils.getInstance().put("gps", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        fix(39.9, 116.4, 50);
        await(() -> "116.4,39.9,50.0".equals(server.position(IMEI)));
        main.pause().stop().destroy();
        LampActivity act = open();
        fix(39.916527, 116.397128, 43.5);
        await(() -> "116.397128,39.916527,43.500000".equals(server.position(IMEI)));
        SPUtils.getInstance().put("gps", false);  // turned off in the settings while the list is open
        lamps.pause().stop().destroy();
        lamps = null;
        // The setting is turned off before the screen is destroyed; the test expects the location
        // client not to be running afterwards.
        assertFalse(act.mLocationClient.isStarted());
    }

    @Test
    public void adapterMapsEveryState() {
        // Each row gives a device state, the on/off flag, the expected state text, the icon, the
        // switch background and the action passed to the button listener.
        Object[][] table = {
                {FEN, 0, "分位", lamp_off, btn_bkg_on, 1}, {FENING, 0, "正在分闸", lamp_on, btn_bkg_busy, 0},
                {REQFEN, 0, "正在分闸", lamp_on, btn_bkg_busy, 0}, {FENFAIL, 0, "分闸失败", lamp_on, btn_bkg_off, 0},
                {FENDONE, 0, "分位", lamp_off, btn_bkg_on, 1}, {HE, 1, "合位", lamp_on, btn_bkg_off, 2},
                {HEING, 1, "正在合闸", lamp_off, btn_bkg_busy, 0}, {REQHE, 1, "正在合闸", lamp_off, btn_bkg_busy, 0},
                {HEFAIL, 1, "合闸失败", lamp_off, btn_bkg_on, 0}, {HEDONE, 1, "合位", lamp_on, btn_bkg_off, 2},
                {ONLINE, 1, "上线", lamp_off, btn_bkg_on, 0}, {ONLINE, 0, "上线", lamp_on, btn_bkg_off, 0},
                {OFFLINE, 1, "下线", lamp_off_x, btn_bkg_on_x, 0}, {OFFLINE, 0, "下线", lamp_on_x, btn_bkg_off_x, 0},
                {DISCONNECT, 1, "连接断开", lamp_off_x, btn_bkg_on_x, 0}, {DISCONNECT, 0, "连接断开", lamp_on_x, btn_bkg_off_x, 0}};
        ArrayList<Lamp> list = new ArrayList<>();
        for (Object[] t : table) {
            Lamp l = new Lamp();
            // The lamp stores its state as the enum ordinal.
            l.setDevState(((Lamp.DeviceState) t[0]).ordinal());
            l.setOnOffFlag((Integer) t[1]);
            list.add(l);
        }
        LampAdapter adapter = new LampAdapter(RuntimeEnvironment.getApplication(), list);
        // got is never reset, so a row whose tap did not reach the listener would still hold the
        // previous position and fail the check on position i.
        int[] got = new int[2];
        adapter.setOnItemButtonClickListener((position, action, holder) -> {
            got[0] = position;
            got[1] = action;
        });
        View v = null;
        for (int i = 0; i < table.length; i++) {
            // Passing back the previous row as convertView checks that a reused row is fully
            // rewritten; leftover text or images from the state before would fail.
            v = adapter.getView(i, v, null);  // recycles the previous row
            v.findViewById(R.id.item_lamp_switch).performClick();
            Object[] t = table[i];
            // The message is state/flag, so a failure names the row that broke.
            assertEquals(t[0] + "/" + t[1], t[2] + " " + t[3] + " " + t[4] + " " + i + " " + t[5],
                    text(v, R.id.item_lamp_state) + " " + img(v.findViewById(R.id.item_lamp_icon)) + " "
                            + img(v.findViewById(R.id.item_lamp_switch)) + " " + got[0] + " " + got[1]);
        }
    }
}
