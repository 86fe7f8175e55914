/*
 * Runs the album screens end to end with Robolectric. Each test logs in a newly registered user
 * and seeds an album through the same BabyController calls the app makes. It then reaches the
 * screens from the launcher's hut tab and checks both the views and what the server reports
 * through serverAlbum. PNG files written by picture() are upload content and are also the device
 * photos the picker lists, so they must exist before a picker opens. Confirmation dialogs are
 * answered through their btn_neg button, which these flows use as the confirming choice, and
 * asynchronous results are awaited with waitUntil on a toast or a count.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gm.gmf.android.photo.imageloader.SelectImageActivity;
import com.solderio.common.http.BabyController;
import com.solderio.common.ui.album.ImageBrowserActivity;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.upload.UploadUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.Album;
import com.solderio.parent.model.result.AddAlbumResult;
import com.solderio.parent.model.result.AlbumResult;
import com.solderio.parent.ui.hut.AlbumActivity;
import com.solderio.parent.ui.hut.AlbumDetailActivity;
import com.solderio.parent.ui.hut.UpdateUploadImageActivity;
import com.solderio.parent.ui.hut.UploadImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the start's graphics, so that the photo screens decode their pictures as they do there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {

    /** A picture file the run makes, as a camera would. */
    private static File picture(String dir, String name, int color) throws Exception {
        // Relative to the external storage root. The mkdirs result is ignored because it is false
        // when the folder already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // A small solid-colour bitmap, so the written file is a real, decodable PNG rather than
        // arbitrary bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A logged-in new user with one album of the given number of photos; its id. */
    private int albumWithPhotos(int photos) throws Exception {
        // The same password string is used to register and to log in, so the login succeeds for
        // the new phone number.
        logIn(registered("123456"), "123456");
        BabyController c = BabyController.getInstance();
        // Every test then finds an album titled 春游 on the list. Its id comes from the
        // AddAlbumResult the create call returns.
        int id = GsonUtil.<AddAlbumResult>json2Obj(c.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, map("title", "春游")), AddAlbumResult.class).album.id;
        for (int i = 0; i < photos; i++) {
            // Each photo is uploaded as its own file, p0.png, p1.png and so on. UploadUtil returns
            // the identifier that the next call saves as the picture's attachmentId, so photos = 3
            // makes three uploads and three save calls.
            String file = UploadUtil.upload(ServerHelper.ACTION_UPLOAD, new String[]{picture("DCIM", "p" + i + ".png", Color.RED).getPath()});
            // The album id is sent as a string, built with id + "".
            c.post(ServerHelper.ACTION_ALBUM_SAVE_ALBUM_PIC, map("title", "", "note", "", "attachmentId", file, "albumId", id + ""));
        }
        return id;
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // Robolectric's looper drives SystemClock, so this is the simulated clock that idleFor
        // advances below.
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper past the long-press timeout plus 100 ms lets the view's
        // pending long-press callback fire while the finger is still down. If the UP came first,
        // the view would treat the gesture as a tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        long up = android.os.SystemClock.uptimeMillis();
        // The UP event keeps the gesture's down time and uses the advanced clock as its event
        // time.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Lists every album for the logged-in token and searches it by id. It returns null when none
     * matches, which is what the deletion check relies on.
     */
    private static Album serverAlbum(int id) {
        for (Album a : GsonUtil.<AlbumResult>json2Obj(BabyController.getInstance().post(ServerHelper.ACTION_ALBUM_QUERY_ALBUM_BY_TOKEN,
                new HashMap<String, Object>()), AlbumResult.class).albums) {
            if (a.id == id) return a;
        }
        return null;
    }

    /**
     * Assumes that clicking the hut tab starts AlbumActivity, which follow then builds from the
     * recorded intent.
     */
    private AlbumActivity openAlbums() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.hut_layout).performClick();
        idle();
        return follow(home);
    }

    @Test
    public void albumsAreCreatedRenamedAndDeletedFromTheHutTab() throws Exception {
        int id = albumWithPhotos(1);
        AlbumActivity albums = openAlbums();
        LinearLayout rows = albums.findViewById(R.id.album_layout);
        // Waits for the asynchronously loaded list to show the seeded album's title.
        shownText(albums, "春游");

        // After create, the rows reach 3; the new unsaved album sits first with the placeholder
        // title 添加标题.
        albums.findViewById(R.id.create_album).performClick();
        waitUntil(() -> rows.getChildCount() == 3);
        View created = rows.getChildAt(0);
        assertEquals("添加标题", ((EditText) created.findViewById(R.id.title)).getText().toString());

        // The title gets focus first, as a user's tap would give it, before its text is replaced.
        created.findViewById(R.id.title).requestFocus();
        ((EditText) created.findViewById(R.id.title)).setText("亲子活动");
        // Confirm opens a dialog. Its btn_neg accepts, and the success toast shows that the save
        // reached the server.
        created.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "修改相册成功".equals(lastToast()));
        // Pressing create again rebuilds the list: 5 rows, with the renamed album at index 2.
        albums.findViewById(R.id.create_album).performClick();
        waitUntil(() -> rows.getChildCount() == 5);
        assertEquals("亲子活动", ((EditText) rows.getChildAt(2).findViewById(R.id.title)).getText().toString());
        // The latest dialog is remembered so the test can prove that Enter opens no new one; an
        // identical reference afterwards means no dialog appeared.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        albums.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("Enter on the rebuilt list offers no rename", shown, ShadowDialog.getLatestDialog());

        // The last row holds the seeded album, as the later null lookup of id confirms.
        View old = rows.getChildAt(4);
        longPress(old);
        // started() returns null when the long press has started no activity.
        assertEquals("a long press opens no album", null, started(albums));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "删除相册成功!".equals(lastToast()));
        // Deletion is checked on both sides: the server no longer lists the album and the row is
        // detached from the layout.
        assertEquals(null, serverAlbum(id));
        assertEquals(null, old.getParent());

        albums.findViewById(R.id.icon_invitation).performClick();
        assertEquals(ShareActivity.class.getName(), started(albums).getComponent().getClassName());
    }

    @Test
    public void albumDetailShowsEditsDeletesAndBrowsesPhotos() throws Exception {
        // Three photos are shown as two list rows.
        int id = albumWithPhotos(3);
        AlbumActivity albums = openAlbums();
        shownText(albums, "春游");
        ((LinearLayout) albums.findViewById(R.id.album_layout)).getChildAt(0).performClick();
        AlbumDetailActivity detail = follow(albums);
        ListView photos = detail.findViewById(R.id.list_photo);
        waitUntil(() -> photos.getAdapter().getCount() == 2);

        // Title and note are both edited; Enter then raises the save dialog, and btn_neg confirms
        // it.
        EditText title = detail.findViewById(R.id.title);
        title.requestFocus();
        title.setText("秋游");
        ((EditText) detail.findViewById(R.id.wite_note)).setText("枫叶很红");
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        // Polls the server until the new title arrives, then checks that the note was saved in the
        // same request.
        waitUntil(() -> "秋游".equals(serverAlbum(id).title));
        assertEquals("枫叶很红", serverAlbum(id).note);

        // The row is built fresh from the adapter, not taken from the screen, and its photo1 view
        // supplies the click.
        View second = photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo1);
        second.performClick();
        Intent browse = started(detail);
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browse intent carries position 1. The browser built from it shows "(2/3)": position
        // plus one, over three photos.
        assertEquals(1, browse.getIntExtra("position", -1));
        Activity browser = org.robolectric.Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        assertEquals("(2/3)", ((TextView) browser.findViewById(R.id.imagebrowser_ptv_page)).getText().toString());

        // Long click offers a list whose item 1 deletes, as the toast confirms, after the usual
        // btn_neg confirmation.
        second.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        // The server count drops from 3 to 2.
        waitUntil(() -> serverAlbum(id).albumPics.size() == 2);

        detail.findViewById(R.id.icon_collection).performClick();
        // peekNextStartedActivity only looks at the intent; started() on the next line then takes
        // it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        String shot = started(detail).getStringExtra("imgPath");
        // The imgPath extra names a screenshot file that must have been written with content.
        assertTrue(new File(shot).length() > 0);
    }

    @Test
    public void photosPickedFromTheDeviceAreUploadedIntoTheAlbum() throws Exception {
        // An empty album; the two PNGs placed in DCIM/Camera are the pictures the picker is
        // expected to list.
        int id = albumWithPhotos(0);
        picture("DCIM/Camera", "a.png", Color.BLUE);
        picture("DCIM/Camera", "b.png", Color.GREEN);
        AlbumActivity albums = openAlbums();
        shownText(albums, "春游");
        ((LinearLayout) albums.findViewById(R.id.album_layout)).getChildAt(0).performClick();
        AlbumDetailActivity detail = follow(albums);
        detail.findViewById(R.id.icon_add_photo).performClick();
        UploadImageActivity upload = follow(detail);
        upload.findViewById(R.id.add_camera).performClick();
        SelectImageActivity picker = follow(upload);
        assertEquals(9, picker.getIntent().getIntExtra("maxCount", 0));
        GridView grid = picker.findViewById(R.id.id_gridView);
        // The grid loads asynchronously, so the test waits for both files.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Clicking fresh item views selects them, and the button label becomes 完成(2/9): selected
        // count over the maxCount of 9.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        tap(picker, "完成(2/9)");
        // The picker returns its choice as a JSON array of file paths in the "path" extra.
        List<?> paths = GsonUtil.json2Obj(shadowOf(picker).getResultIntent().getStringExtra("path"), ArrayList.class);
        assertEquals(2, paths.size());
        assertTrue(((String) paths.get(0)).endsWith(".png"));
        // Passes the picker's result back to the upload screen, which then holds the two paths.
        returnResult(upload, picker);

        type(upload, R.id.name, "蓝天");
        upload.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // Hands the upload screen's result back to the detail screen, which must then list both
        // photos.
        returnResult(detail, upload);
        assertEquals(2, serverAlbum(id).albumPics.size());
        ListView photos = detail.findViewById(R.id.list_photo);
        waitUntil(() -> photos.getAdapter().getCount() == 2);

        // A three-byte file named c.png beside the picked pictures, so the picker lists it but it
        // is not a decodable image.
        FileOutputStream notAPicture = new FileOutputStream(new File(new File(paths.get(0).toString()).getParentFile(), "c.png"));
        notAPicture.write(new byte[]{1, 2, 3});
        notAPicture.close();
        detail.findViewById(R.id.icon_add_photo).performClick();
        UploadImageActivity again = follow(detail);
        again.findViewById(R.id.add_camera).performClick();
        SelectImageActivity more = follow(again);
        GridView moreGrid = more.findViewById(R.id.id_gridView);
        waitUntil(() -> moreGrid.getAdapter().getCount() == 3);
        // Items are chosen by path suffix because the grid order is not assumed. One valid and one
        // broken file are picked, so the label again reads 2/9.
        for (String name : new String[]{"b.png", "c.png"}) {
            for (int i = 0; i < 3; i++) {
                if (moreGrid.getAdapter().getItem(i).toString().endsWith(name)) moreGrid.getAdapter().getView(i, null, moreGrid).performClick();
            }
        }
        tap(more, "完成(2/9)");
        returnResult(again, more);
        again.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "上传失败，请再试试!".equals(lastToast()));
        // The upload screen stays open after the failure toast.
        assertFalse("a batch that fails part way is not reported as uploaded", again.isFinishing());
    }

    @Test
    public void aPhotoIsReplacedWithOneFromTheGallery() throws Exception {
        int id = albumWithPhotos(1);
        // The attachment id of the only photo, before it is replaced.
        String before = serverAlbum(id).albumPics.get(0).attachmentId;
        AlbumActivity albums = openAlbums();
        shownText(albums, "春游");
        ((LinearLayout) albums.findViewById(R.id.album_layout)).getChildAt(0).performClick();
        AlbumDetailActivity detail = follow(albums);
        ListView photos = detail.findViewById(R.id.list_photo);
        waitUntil(() -> photos.getAdapter().getCount() == 1);
        // Long click on the photo; list item 0 opens the update screen.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UpdateUploadImageActivity update = follow(detail);
        update.findViewById(R.id.add_camera).performClick();
        // add_camera offers a choice, and item 0 starts a gallery request. The test answers it
        // with RESULT_OK and a file Uri for a new yellow PNG.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = started(update);
        shadowOf(update).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("Pictures", "new.png", Color.YELLOW))));
        update.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "上传成功".equals(lastToast()));
        // The photo at index 0 now points to a different attachment.
        assertNotEquals(before, serverAlbum(id).albumPics.get(0).attachmentId);

        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "删除成功".equals(lastToast()));
        // Deleting the only photo empties the same adapter the detail list uses.
        waitUntil(() -> photos.getAdapter().getCount() == 0);
    }

    @Test
    public void aScreenshotIsSharedToWeChatOrBySms() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package com.tencent.mm so the share screen finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The screen is started directly with imgPath pointing to a PNG file named 1.jpg.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("imgPath", picture("screenshot", "1.jpg", Color.MAGENTA).getPath());
        org.robolectric.android.controller.ActivityController<ShareActivity> screen =
                org.robolectric.Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity share = screen.get();
        share.findViewById(R.id.weChat).performClick();
        // Read from the application's shadow, which records starts made through any context.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("童迹"));

        share.findViewById(R.id.sms).performClick();
        // The SMS choice sends the picture as an image/jpeg stream.
        Intent mms = started(share);
        assertEquals("image/jpeg", mms.getType());
        assertTrue(mms.hasExtra(Intent.EXTRA_STREAM));

        // A new intent carrying errcode 0 must produce a toast reading "0".
        screen.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals("WeChat's answer is shown", "0", lastToast());

        // Appending ".gone" names a file that does not exist. Sharing must still start the same
        // package with its text.
        ShareActivity gone = org.robolectric.Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareActivity.class).putExtra("imgPath", new File(intent.getStringExtra("imgPath") + ".gone").getPath())).setup().get();
        gone.findViewById(R.id.weChat).performClick();
        Intent text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("a missing picture still shares the text", "com.tencent.mm", text.getComponent().getPackageName());
    }
}
