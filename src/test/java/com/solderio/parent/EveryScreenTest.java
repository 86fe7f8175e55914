/*
 * Starts every activity the app's package declares, one after another, each with the extras its
 * callers pass, and collects the names of those that throw Resources.NotFoundException during
 * setup. extrasFor() picks the extras from the class name alone, so a screen that needs data can
 * be built without going through its caller. The test also pins the number of declared activities.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.solderio.common.model.Article;
import com.solderio.common.model.Classes;
import com.solderio.common.model.Monitor;
import com.solderio.common.model.Music;
import com.solderio.common.model.Notice;
import com.solderio.common.model.School;
import com.solderio.common.model.User;
import com.solderio.parent.model.Album;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EveryScreenTest extends AppTest {

    /** The extras a screen is started with, as its callers give them. */
    private static Intent extrasFor(String name) {
        // Branches are tried top to bottom and the first match wins, so a name that passes two
        // tests gets the earlier branch's extras; a name that passes none gets an empty intent.
        Intent intent = new Intent();
        if (name.endsWith("ClassActivity")) {
            // A school holding one class named 大一班 in banJis.
            School school = new School();
            Classes c = new Classes();
            c.name = "大一班";
            school.banJis.add(c);
            intent.putExtra("ACTION_SEND_DATA_KEY", school);
        } else if (name.endsWith("ModifyPersonalInfoActivity")) {
            User user = new User();
            user.childrens.add(new com.solderio.common.model.Student());
            intent.putExtra("ACTION_SEND_DATA_KEY", user);
        } else if (name.contains("Album") || name.contains("UploadImage")) {
            intent.putExtra("ACTION_SEND_DATA_KEY", new Album());
        } else if (name.contains("Article")) {
            intent.putExtra("ACTION_SEND_DATA_KEY", new Article());
        } else if (name.contains("Music")) {
            ArrayList<Music> list = new ArrayList<Music>();
            list.add(new Music());
            // Music screens get the whole list under "list" and its first song as the main extra.
            intent.putExtra("list", list).putExtra("ACTION_SEND_DATA_KEY", list.get(0));
        } else if (name.endsWith("StarRatingDetailActivity")) {
            intent.putExtra("ACTION_SEND_DATA_KEY", new Notice());
        } else if (name.endsWith("MonitorActivity")) {
            Monitor m = new Monitor();
            // An rtsp url on the loopback address.
            m.url = "rtsp://127.0.0.1/none";
            intent.putExtra("ACTION_SEND_DATA_KEY", m);
        } else if (name.endsWith("ImageBrowserActivity")) {
            // A list of raw maps, one empty map for one picture.
            ArrayList<HashMap> photos = new ArrayList<HashMap>();
            photos.add(new HashMap());
            intent.putExtra("ACTION_SEND_DATA_KEY", photos);
        } else if (name.endsWith("TeacherDetailActivity")) {
            intent.putExtra("teacherId", "101");
        } else if (name.endsWith("RegisterStepTwoActivity")) {
            intent.putExtra("ACTION_SEND_DATA_KEY", new HashMap());
        }
        return intent;
    }

    @Test
    public void everyDeclaredScreenStartsWithItsResources() throws Exception {
        logIn(PHONE, PASSWORD);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] screens = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        // Each activity is built with setup and then idled so posted work also runs. Only
        // Resources.NotFoundException is caught and recorded; any other exception ends the test at
        // once.
        for (ActivityInfo screen : screens) {
            try {
                Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), extrasFor(screen.name)).setup();
                idle();
            } catch (Resources.NotFoundException e) {
                failed.add(screen.name + ": " + e.getMessage());
            }
        }
        // Exactly 40 declared activities are expected, so adding or removing one from the manifest
        // means changing this number.
        assertEquals(40, screens.length);
        // Comparing with an empty list makes a failure print every broken screen and its message
        // together.
        assertEquals(new ArrayList<String>(), failed);
    }
}
