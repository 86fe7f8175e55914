/*
 * Robolectric tests of the launcher's home screen: its five bottom tabs, the side panel opened
 * from the Now tab, content that must appear only once after the activity is recreated, and the
 * screens that song, article and banner taps start on the home tab. shown() counts the visible
 * text views that carry a given text. The expected titles, ids and counts are those the test
 * server's replies lead the screen to show.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solderio.common.model.Article;
import com.solderio.common.model.Music;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.parent.ui.HomeActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends AppTest {

    @Test
    public void launcherShowsHomeWithItsFiveTabs() throws Exception {
        // Launches the app's launcher screen and checks that it is HomeActivity.
        Activity home = launch();
        assertEquals("com.solderio.parent.ui.HomeActivity", home.getClass().getName());
        // Titles and view ids are parallel arrays in the same tab order.
        String[] tabs = {"首页", "动态", "童迹", "小屋", "更多"};
        int[] ids = {R.id.home_textview, R.id.dynamic_textview, R.id.now_textview, R.id.hut_textview, R.id.more_textview};
        for (int i = 0; i < ids.length; i++) {
            TextView tab = home.findViewById(ids[i]);
            assertEquals(tabs[i], tab.getText().toString());
            assertTrue(tab.isShown());
        }
        // Before any tab is chosen the side panel is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.left_frame).getVisibility());

        // The Now tab is chosen first; its title_left button then opens the side panel.
        home.findViewById(R.id.now_layout).performClick();
        idle();
        home.findViewById(R.id.title_left).performClick();
        assertTrue(home.findViewById(R.id.left_frame).isShown());
        assertTrue(home.findViewById(R.id.logon).isShown());
    }

    @Test
    public void aRecreatedHomeShowsItsTabsOnce() throws Exception {
        // Builds HomeActivity directly and recreates it; after recreate, get() returns the new
        // instance. A count of exactly one shows the recreated screen did not add its tab content
        // a second time.
        org.robolectric.android.controller.ActivityController<HomeActivity> home =
                org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
        shownText(home.get(), "今日推荐歌单(3首)");
        home.recreate();
        shownText(home.get(), "今日推荐歌单(3首)");
        assertEquals(1, shown(home.get().getWindow().getDecorView(), "今日推荐歌单(3首)"));
    }

    /**
     * Counts the shown TextViews whose text equals the given text exactly; a hidden view returns 0
     * at once, so nothing under it is counted.
     */
    private static int shown(View view, String text) {
        if (!view.isShown()) return 0;
        int n = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += shown(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    @Test
    public void homeTabShowsTheServersSongsAndArticlesAndOpensThem() throws Exception {
        Activity home = launch();
        shownText(home, "今日推荐歌单(3首)");
        // The image loader's memory cache class shows that the loader was set up with the app's
        // own configuration.
        assertTrue("the app's own image settings apply", com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .getMemoryCache() instanceof com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache);
        tap(home, "两只老虎");
        // The player gets musicId_1 1, the whole list of three songs and the tapped song, whose
        // attachmentId is 22.
        Intent player = started(home);
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("musicId_1", -1));
        assertEquals(3, ((List<?>) player.getSerializableExtra("list")).size());
        assertEquals(22, ((Music) player.getSerializableExtra("ACTION_SEND_DATA_KEY")).attachmentId);

        tap(home, "如何培养孩子的阅读习惯");
        Intent article = started(home);
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(401, ((Article) article.getSerializableExtra("ACTION_SEND_DATA_KEY")).id);

        tap(home, "秋季传染病预防指南");
        assertEquals(ArticlesActivity.class.getName(), started(home).getComponent().getClassName());

        ((View) home.findViewById(R.id.pic_item).getParent()).performClick();
        Intent banner = started(home);
        assertEquals(MusicPlayerActivity.class.getName(), banner.getComponent().getClassName());
        Music song = (Music) banner.getSerializableExtra("ACTION_SEND_DATA_KEY");
        assertEquals("小星星", song.title);
        assertEquals("3", song.picId);
    }
}
