/*
 * Tests for AddLocationActivity, opened the way a user reaches it: a GPS location is reported on
 * LocationActivity, and the intent started by its new-location button is handed to the new screen.
 * The tests check how the reported position fills the x, y and z fields, that the device spinner
 * fills only after the server answers, and what reaches the server on submit.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.minetix.server.base.NDApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddLocationActivityTest extends AppTest {

    // opened as a user does: a fix on the location screen, then "new location"
    private AddLocationActivity open() {
        LocationActivity loc = Robolectric.buildActivity(LocationActivity.class).setup().get();
        LocationActivityTest.fix(39.916527, 116.397128, 50);
        loc.findViewById(R.id.location_iv_new_loc).performClick();
        // Building the activity from the intent LocationActivity started gives it the same extras,
        // including the reported location.
        return Robolectric.buildActivity(AddLocationActivity.class, shadowOf(loc).getNextStartedActivity()).setup().get();
    }

    private static String text(AddLocationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitUploadsTypedPosition() throws Exception {
        AddLocationActivity act = open();
        // x shows the longitude and y the latitude, which is the reverse of the order the location
        // was reported in. The altitude is shown with six decimals.
        assertEquals("116.397128 39.916527 50.000000 GPS定位", text(act, R.id.acq_loc_text_x) + " "
                + text(act, R.id.acq_loc_text_y) + " " + text(act, R.id.acq_loc_text_z) + " " + text(act, R.id.acq_loc_text_mode));
        Spinner sp = act.findViewById(R.id.acq_loc_spinner_device);
        assertEquals(0, sp.getCount());  // the screen is up before the server answers
        await(() -> sp.getCount() == 4);
        assertEquals("路灯二号", sp.getItemAtPosition(1));
        sp.setSelection(1);
        // Idling the looper delivers the spinner's selection callback before the submit button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) act.findViewById(R.id.acq_loc_text_z)).setText("12.5");
        act.findViewById(R.id.acq_loc_btn_submit).performClick();
        await(() -> "更新定位成功".equals(toast()));
        // The server stores the position as "longitude,latitude,altitude", and the z text goes up
        // exactly as it was typed ("12.5").
        assertEquals("116.397128,39.916527,12.5", server.position("L002"));
    }

    @Test
    public void sameNamedDevicesUploadToTheChosenOne() throws Exception {
        NDApplication.username = "user_alpha";  // A101 and A103 are both 操场灯一号
        AddLocationActivity act = open();
        Spinner sp = act.findViewById(R.id.acq_loc_spinner_device);
        await(() -> sp.getCount() == 3);
        // Index 2 is the second of the two devices with the same name, so the upload going to A103
        // and not A101 shows that the device is picked by position rather than by name.
        sp.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.acq_loc_btn_submit).performClick();
        await(() -> "更新定位成功".equals(toast()));
        assertEquals("116.397128,39.916527,50.000000", server.position("A103"));
    }

    @Test
    public void submitWithoutDevicesAsksForOne() throws Exception {
        NDApplication.username = "nobody";
        AddLocationActivity act = open();
        await(() -> "用户不存在：nobody".equals(toast()));
        assertEquals(0, ((Spinner) act.findViewById(R.id.acq_loc_spinner_device)).getCount());
        act.findViewById(R.id.acq_loc_btn_submit).performClick();
        assertEquals("请选择要更新定位信息的设备", toast());
        // With no device chosen, the submit is refused before any upload call reaches the server.
        assertFalse(server.calls().toString().contains("UploadDeviceGPSPos"));
    }
}
