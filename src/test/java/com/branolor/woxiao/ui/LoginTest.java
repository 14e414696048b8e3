package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.WelcomeActivity;

import java.io.File;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void startShowsLoginThenLogsIn() throws Exception {
        open(WelcomeActivity.class);
        assertTrue(new File(app.getMySharedPreference().getAppIconPath()).isDirectory());
        idleFor(1700);
        LoginActivity login = (LoginActivity) openNext();

        MainActivity main = logIn("13800000001", "abc12345");
        assertEquals(1001, app.getMySharedPreference().getUserID());
        waitFor("push token", () -> "13800000001".equals(school.pushToken(1001)));
        main.findViewById(R.id.id_tab_contacts).performClick();
        idle();
        main.findViewById(R.id.id_tab_found).performClick();
        idle();
        main.findViewById(R.id.id_tab_settings).performClick();
        idle();
        main.findViewById(R.id.id_tab_messages).performClick();
        idle();
    }
}
