/*
 * Exercises the article, favourites and music screens against the BabyServer data. Helpers query
 * the server directly: selection() reads the first page of documents, and favourites counts every
 * item saved under one type. A JUnit rule gives one document seven attachments for each test and
 * restores the old value afterwards, so grid checks expect six cells. The music test drives
 * MusicPlayerActivity and the ControlPlay service by hand: each button click records a service
 * start, and the test delivers it with startCommand and a rising start id.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Article;
import com.solderio.common.model.FavoritesResult;
import com.solderio.common.model.Music;
import com.solderio.common.music.ControlPlay;
import com.solderio.common.override.widget.ArticleListView;
import com.solderio.common.override.widget.MusicListView;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.solderio.common.ui.collection.CollectionActivity;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.helper.ServerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {

    /**
     * First page of up to 20 documents.
     */
    private static List<Article> selection() {
        return GsonUtil.<com.solderio.common.model.result.SelectionArtileResult>json2Obj(BabyController.getInstance()
                .post(ServerHelper.ACTION_DOC_QUERY_ALL_DOCUMENT, map("start", 0, "size", 20)),
                com.solderio.common.model.result.SelectionArtileResult.class).docs;
    }

    private static int favourites(String type) {
        int n = 0;
        FavoritesResult r = GsonUtil.json2Obj(BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_QUERY_FAVORITE_BY_TYPE,
                map("type", type)), FavoritesResult.class);
        // Adds up the musics and docs of every favourite group, so the total does not depend on
        // how the server groups them.
        for (com.solderio.common.model.Favorites f : r.favorites) n += f.musics.size() + f.docs.size();
        return n;
    }

    /** Gives the picture article 402 seven pictures while the test runs; the grids show six. */
    @org.junit.Rule
    public final org.junit.rules.ExternalResource sevenPictures = new org.junit.rules.ExternalResource() {
        // The attachments value the document had before, kept so after() can put it back.
        private Object pictures;

        @Override
        protected void before() {
            // Map.put returns the previous value, which is saved. The new list has seven entries
            // built from four ids, some repeated.
            pictures = doc402().put("attachments", java.util.Arrays.asList(6, 7, 8, 9, 6, 7, 8));
        }

        @Override
        protected void after() {
            doc402().put("attachments", pictures);
        }

        @SuppressWarnings("unchecked")
        private java.util.Map<String, Object> doc402() {
            // The second entry of the server's "docs" list is the document this rule edits, so the
            // rule depends on that list's order.
            return ((List<java.util.Map<String, Object>>) server.state().get("docs")).get(1);
        }
    };

    private static int gridCells(Activity activity, String title) throws Exception {
        View row = shownText(activity, title);
        while (row.findViewById(R.id.gridview) == null) row = (View) row.getParent();
        return ((android.widget.GridView) row.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    @Test
    public void selectedArticlesArePagedFromTheMoreTab() throws Exception {
        logIn(PHONE, PASSWORD);
        Activity home = launch();
        home.findViewById(R.id.more_layout).performClick();
        idle();
        tap(home, "精选文章");
        Activity articles = follow(home);
        // The article list is the first child of rootView. Its adapter is wrapped with header and
        // footer rows.
        ListView list = (ListView) ((android.view.ViewGroup) articles.findViewById(R.id.rootView)).getChildAt(0);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The first page shows 10 articles; clicking the last row, the footer, loads more until 12
        // are shown.
        waitUntil(() -> rows.getWrappedAdapter().getCount() == 10);
        // Seven pictures, shown in six cells.
        assertEquals(6, gridCells(articles, "幼儿园的一天"));
        rows.getView(rows.getCount() - 1, null, list).performClick();
        waitUntil(() -> rows.getWrappedAdapter().getCount() == 12);
        // Different articles open different screens: this one opens ArticleDetailsActivity, the
        // next one ArticlesActivity.
        tap(articles, "如何培养孩子的阅读习惯");
        assertEquals(ArticleDetailsActivity.class.getName(), started(articles).getComponent().getClassName());
        tap(articles, "秋季传染病预防指南");
        assertEquals(ArticlesActivity.class.getName(), started(articles).getComponent().getClassName());
    }

    @Test
    public void anArticleIsReadFavouritedAndShared() throws Exception {
        logIn(registered("123456"), "123456");
        // The first selected document, whose id the share path later shows as 401.
        Article article = selection().get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class).putExtra("ACTION_SEND_DATA_KEY", article);
        Activity detail = Robolectric.buildActivity(ArticleDetailsActivity.class, open).setup().get();
        assertEquals("如何培养孩子的阅读习惯", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.text_2)).getText().toString().contains("从绘本开始"));

        // The more menu is opened first, and the collection icon is tapped after it.
        detail.findViewById(R.id.icon_more_black).performClick();
        detail.findViewById(R.id.icon_collection).performClick();
        waitUntil(() -> "添加收藏成功".equals(lastToast()));
        assertEquals(1, favourites("DOCUMENT"));
        // Tapping again on a favourited article asks for confirmation, and btn_neg removes it.
        detail.findViewById(R.id.icon_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "取消收藏成功".equals(lastToast()));
        assertEquals(0, favourites("DOCUMENT"));

        detail.findViewById(R.id.icon_share).performClick();
        Intent share = started(detail);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share path is the detail URL plus the document id.
        assertEquals(ServerBaseHelper.ACTION_DOC_DETAIL_BY_ID + "?docId=401", share.getStringExtra("path"));
        detail.finish();
        // Finishing the detail screen sets result code 1.
        assertEquals(1, shadowOf(detail).getResultCode());

        // The third document opens as a web page that loads its detail URL.
        Article html = selection().get(2);
        Activity page = Robolectric.buildActivity(ArticlesActivity.class,
                new Intent().putExtra("ACTION_SEND_DATA_KEY", html)).setup().get();
        WebView web = page.findViewById(R.id.articles_webview);
        assertEquals(ServerBaseHelper.ACTION_DOC_DETAIL_BY_ID + "?docId=403", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void favouritesAreListedOpenedAndRemoved() throws Exception {
        logIn(registered("123456"), "123456");
        // Seeds two music and two document favourites directly on the server.
        BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_ADD_FAVORITE, map("type", "MUSIC", "id", "301"));
        BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_ADD_FAVORITE, map("type", "MUSIC", "id", "302"));
        BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_ADD_FAVORITE, map("type", "DOCUMENT", "id", "402"));
        BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_ADD_FAVORITE, map("type", "DOCUMENT", "id", "401"));
        Activity home = openSideMenu();
        home.findViewById(R.id.my_collection).performClick();
        CollectionActivity favourites = follow(home);
        shownText(favourites, "小星星");
        tap(favourites, "小星星");
        Intent player = started(favourites);
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is told that the song is already a favourite.
        assertTrue(player.getBooleanExtra("isCollect", false));

        favourites.findViewById(R.id.tv_text).performClick();
        MusicListView songs = find(favourites.getWindow().getDecorView(), MusicListView.class);
        ((android.widget.CheckBox) favourites.findViewById(R.id.all_checkbox)).performClick();
        idle();
        android.widget.ListAdapter songRows = songs.getAdapter();
        // The first row is built, then bound again into the same view, as a recycled view would
        // be.
        View first = songRows.getView(songs.getHeaderViewsCount(), null, songs);
        songRows.getView(songs.getHeaderViewsCount(), first, songs);
        first.findViewById(R.id.checkbox).performClick();
        assertEquals("an unchecked row leaves the selection", 1, songs.getListData().size());
        // Reusing the unchecked view for the second row must show that row's own checked state.
        songRows.getView(songs.getHeaderViewsCount() + 1, first, songs);
        assertTrue("a recycled row shows its own row's state", ((android.widget.CheckBox) first.findViewById(R.id.checkbox)).isChecked());

        tap(favourites, "音乐收藏");
        // Page 1 of the pager holds the document favourites.
        find(favourites.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1);
        assertEquals(6, gridCells(favourites, "幼儿园的一天"));
        favourites.findViewById(R.id.tv_text).performClick();
        ArticleListView articles = find(favourites.getWindow().getDecorView(), ArticleListView.class);
        // The row's checkbox is reached through the parent of the title's text view.
        android.widget.CheckBox box = ((View) shownText(favourites, "幼儿园的一天").getParent()).findViewById(R.id.checkbox);
        box.performClick();
        assertEquals("a tapped row is selected once", 1, articles.getListData().size());
        // A second tap deselects the row again, before all_checkbox selects every row.
        box.performClick();
        ((android.widget.CheckBox) favourites.findViewById(R.id.all_checkbox)).performClick();
        idle();
        android.widget.ListAdapter rows = articles.getAdapter();
        // Binds the first row twice, fresh and then recycled; the selection must still hold just
        // the two documents.
        rows.getView(articles.getHeaderViewsCount(), rows.getView(articles.getHeaderViewsCount(), null, articles), articles);
        assertEquals("binding rows again selects nothing twice", 2, articles.getListData().size());
        ((android.widget.CheckBox) favourites.findViewById(R.id.all_checkbox)).performClick();
        ((View) shownText(favourites, "幼儿园的一天").getParent()).findViewById(R.id.icon_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        // Deleting one document leaves 1 document and both songs on the server.
        waitUntil(() -> favourites("DOCUMENT") == 1);
        assertEquals(2, favourites("MUSIC"));

        // Both songs are removed on the server side, and a refresh must empty the list.
        BabyController.getInstance().post(ServerHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID, map("type", "MUSIC", "ids", "301,302"));
        songs.onRefresh();
        waitUntil(() -> ((HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter().getCount() == 0);
    }

    /**
     * Depth-first search that checks the root itself and returns the first view of the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void songsPlayPauseSkipAndAreFavourited() throws Exception {
        logIn(registered("123456"), "123456");
        // Every MediaPlayer created fails the test on a call made in an invalid state, so the
        // service's call order is checked.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ArrayList<Music> songs = new ArrayList<Music>();
        for (int id = 301; id <= 303; id++) {
            Music m = new Music();
            m.id = id;
            m.title = "歌" + id;
            // attachmentId is id minus 280, giving 21 to 23. For 302 that is 22, so its source is
            // the download URL with fileId=22, lasting 4000 ms and taking 1000 ms to prepare; the
            // others prepare at once.
            m.attachmentId = id - 280;
            songs.add(m);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + m.attachmentId),
                    new ShadowMediaPlayer.MediaInfo(4000, id == 302 ? 1000 : 0));
        }
        // Opens the player on the second song of the three, so its title starts at 歌302.
        Intent open = new Intent().putExtra("list", songs).putExtra("control", "listClick").putExtra("musicId_1", 1)
                .putExtra("ACTION_SEND_DATA_KEY", songs.get(1));
        Activity player = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        // The service is created but not started. Each start the activity requests is taken from
        // the application shadow and delivered with the next start id.
        ServiceController<ControlPlay> service = Robolectric.buildService(ControlPlay.class).create();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        idle();
        assertEquals("歌302", ((TextView) player.findViewById(R.id.music_title)).getText().toString());

        // ib3 moves to the next song. Pressing it again on the last song shows a toast instead.
        player.findViewById(R.id.ib3).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals("歌303", ((TextView) player.findViewById(R.id.music_title)).getText().toString());
        player.findViewById(R.id.ib3).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        assertEquals("已经是最后一首啦！", lastToast());

        // After ib2, the play button shows the icon_music_play drawable.
        player.findViewById(R.id.ib2).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 4);
        idle();
        assertEquals(R.drawable.icon_music_play, shadowOf(((ImageView) player.findViewById(R.id.icon_music_play)).getDrawable()).getCreatedFromResId());

        // title_right favourites the current song on the server.
        player.findViewById(R.id.title_right).performClick();
        waitUntil(() -> favourites("MUSIC") == 1);

        // The current player is kept so the test can check that ib1 ends it when it moves back to
        // 歌302.
        android.media.MediaPlayer paused = ControlPlay.myMediaPlayer;
        player.findViewById(R.id.ib1).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 5);
        assertEquals("歌302", ((TextView) player.findViewById(R.id.music_title)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        player.findViewById(R.id.ib3).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 6);
        assertEquals("歌303", ((TextView) player.findViewById(R.id.music_title)).getText().toString());
        idle();
        player.findViewById(R.id.ib1).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 7);
        // Finishing the player, delivering its last start and destroying the service must all pass
        // the invalid-state checks.
        player.finish();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 8);
        service.destroy();
        // Two seconds of looper time let delayed callbacks run while the state checks are still
        // active.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
