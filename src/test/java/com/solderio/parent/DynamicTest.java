/*
 * Robolectric tests that drive the home screen's Now and Dynamic tabs after a login and check the
 * screens, intents, toasts and list rows that follow. Each test logs in, opens a tab, then waits
 * on the list adapters before reading rows, because the rows arrive after the screen is shown.
 * Each expected row count is one more than the number of notices the test looks for. position()
 * finds a notice row by type and content prefix, and collect() finds the tab lists in the view
 * tree.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solderio.common.model.Monitor;
import com.solderio.common.model.Notice;
import com.solderio.common.ui.album.ImageBrowserActivity;
import com.solderio.common.ui.monitor.MonitorActivity;
import com.solderio.parent.override.widget.DynamicListView;
import com.solderio.parent.ui.notice.NoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicTest extends AppTest {

    /**
     * Clicks the Now tab on a freshly launched home screen and idles so the tab's views exist
     * before the caller looks them up; it returns the home activity itself, not a new screen.
     */
    private Activity nowTab() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.now_layout).performClick();
        idle();
        return home;
    }

    /**
     * Returns the first index whose item is a Notice with exactly this type and content starting
     * with the given prefix; a null prefix matches any content of that type, and null items are
     * skipped. No match fails the test, so a call whose result is ignored still works as an
     * assertion.
     */
    private static int position(Adapter adapter, String type, String content) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Notice n = (Notice) adapter.getItem(i);
            if (n == null) continue;
            if (type.equals(n.type) && (content == null || n.content.startsWith(content))) return i;
        }
        throw new AssertionError("no " + type + " " + content);
    }

    @Test
    public void noticesOpenFromTheNowTabAndTheirPicturesInTheBrowser() throws Exception {
        logIn(PHONE, PASSWORD);
        Activity home = nowTab();
        home.findViewById(R.id.title_right).performClick();
        NoticeActivity notices = follow(home);
        ListView list = notices.findViewById(R.id.list_notice);
        // Two notices plus one more row.
        waitUntil(() -> list.getAdapter().getCount() == 2 + 1);
        shownText(notices, "今");
        shownText(notices, "明天上午九点举行秋季运动会，请家长为孩子准备运动鞋。");
        // Builds a fresh row view for position 1, then clicks the second child inside the first
        // child of its image_layout; the browser intent must then carry position 1 and that
        // notice's two pictures.
        View row = list.getAdapter().getView(1, null, list);
        ((android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.image_layout)).getChildAt(0)).getChildAt(1).performClick();
        Intent browse = started(notices);
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, browse.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) browse.getSerializableExtra("ACTION_SEND_DATA_KEY")).size());

        // Logs in again straight through the controller, outside the screen, before the refresh;
        // after the loading dialog closes the adapter must still hold its three earlier rows
        // rather than being emptied.
        com.solderio.common.http.BabyController.getInstance().post(com.solderio.parent.helper.ServerHelper.ACTION_LOGIN,
                map("username", PHONE, "password", PASSWORD));
        notices.onRefresh();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("a refused reload keeps the notices", 2 + 1, list.getAdapter().getCount());
    }

    @Test
    public void dynamicTabListsTheClassAndMeAndPraisesAndForwards() throws Exception {
        logIn(PHONE, PASSWORD);
        // Installs a package under the name the forward dialog's weChat button targets, so that
        // button has an app to start; the intent it sends is checked after the share count rises.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity home = launch();
        home.findViewById(R.id.dynamic_layout).performClick();
        idle();
        // Gathers every DynamicListView in window order; index 0 is taken as the class list and
        // index 1 as the "与我相关" list, so these indexes depend on the layout's order.
        List<DynamicListView> lists = new ArrayList<DynamicListView>();
        collect(home.getWindow().getDecorView(), lists);
        DynamicListView classList = lists.get(0);
        waitUntil(() -> classList.getAdapter().getCount() == 7 + 1);

        Adapter rows = classList.getAdapter();
        int activity = position(rows, "ACTIVITY_NOTICE", "今天我们用树叶");
        View row = rows.getView(activity, null, classList);
        TextView praise = row.findViewById(R.id.praise);
        // The praise count is read from the row before clicking; after the success toast it must
        // be one higher. The second click is checked without waiting, so the already-praised toast
        // must appear at once.
        int before = Integer.parseInt(praise.getText().toString());
        praise.performClick();
        waitUntil(() -> "点赞成功".equals(lastToast()));
        assertEquals(before + 1, Integer.parseInt(praise.getText().toString()));
        praise.performClick();
        assertEquals("您已点赞!", lastToast());

        int forwards = Integer.parseInt(((TextView) row.findViewById(R.id.share)).getText().toString());
        row.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weChat).performClick();
        // forwards + 1 + "" adds the numbers first and then makes a string, so a count of 4 is
        // compared with "5".
        waitUntil(() -> (forwards + 1 + "").equals(((TextView) row.findViewById(R.id.share)).getText().toString()));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());

        // Switching tabs fills the second list; its rows are checked for one notice of each type.
        tap(home, "与我相关");
        DynamicListView mine = lists.get(1);
        waitUntil(() -> mine.getAdapter().getCount() == 3 + 1);
        position(mine.getAdapter(), "START_REVIEW_NOTICE", "小宝今天");
        position(mine.getAdapter(), "ACTIVITY_NOTICE", "今天我们用树叶");
    }

    /**
     * Depth-first walk, parent before children; a DynamicListView that is also a ViewGroup is
     * added and its children are still searched.
     */
    private static void collect(View view, List<DynamicListView> out) {
        if (view instanceof DynamicListView) out.add((DynamicListView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aMonitorIsPlayedFromTheNowTab() throws Exception {
        logIn(PHONE, PASSWORD);
        Activity home = nowTab();
        // Tapping the item with this text must start the monitor screen with a Monitor extra whose
        // url is an rtsp address.
        tap(home, "金江高速");
        Intent open = started(home);
        assertEquals(MonitorActivity.class.getName(), open.getComponent().getClassName());
        Monitor monitor = (Monitor) open.getSerializableExtra("ACTION_SEND_DATA_KEY");
        assertTrue(monitor.url.startsWith("rtsp://"));
        // Builds the player from that same intent, so its VideoView must be given exactly the
        // monitor's url; the screenshot click only has to run without throwing before back
        // finishes the screen.
        MonitorActivity player = Robolectric.buildActivity(MonitorActivity.class, open).setup().get();
        VideoView video = player.findViewById(R.id.rtsp_player);
        assertEquals(monitor.url, shadowOf(video).getVideoURIString());
        player.findViewById(R.id.btn_screenshot).performClick();
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }
}
