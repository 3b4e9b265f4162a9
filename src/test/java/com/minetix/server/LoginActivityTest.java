package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginOpensLampList() throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.login_edit_name)).setText("admin");
        ((EditText) act.findViewById(R.id.login_edit_pass)).setText("666666");
        act.findViewById(R.id.login_btn_submit).performClick();
        assertEquals("登录成功", toast());
        assertEquals(LampActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
