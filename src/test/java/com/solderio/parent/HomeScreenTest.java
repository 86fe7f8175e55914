package com.solderio.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    static {
        System.setProperty("baby.server", "http://127.0.0.1:9");
    }

    @Test
    public void launcherShowsHomeWithItsFiveTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals("com.solderio.parent.ui.HomeActivity", home.getClass().getName());
        String[] tabs = {"首页", "动态", "童迹", "小屋", "更多"};
        int[] ids = {R.id.home_textview, R.id.dynamic_textview, R.id.now_textview, R.id.hut_textview, R.id.more_textview};
        for (int i = 0; i < ids.length; i++) {
            TextView tab = home.findViewById(ids[i]);
            assertEquals(tabs[i], tab.getText().toString());
            assertTrue(tab.isShown());
        }
        assertTrue(home.findViewById(R.id.viewPager_menu).isShown());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.left_frame).getVisibility());

        home.findViewById(R.id.now_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.title_left).performClick();
        assertTrue(home.findViewById(R.id.left_frame).isShown());
        assertTrue(home.findViewById(R.id.logon).isShown());
    }
}
