/*
 * Robolectric tests of the parent's profile, the head teacher's page and the star ratings, each
 * reached through the app's own menus and tabs. The tests move between activities by clicking,
 * following started intents and handing back results, and wait for text loaded from the test
 * server before checking it. readers() reads the test server's state directly to check that
 * opening a rating marks it as read.
 */
package com.solderio.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solderio.common.model.User;
import com.solderio.common.ui.comment.StarRatingDetailActivity;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.personal.ModifyPersonalInfoActivity;
import com.solderio.parent.ui.personal.PersonalInfoActivity;
import com.solderio.parent.ui.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Casts the view with this id to TextView and returns its text; an unknown id throws instead
     * of returning null.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myInformationIsShownEditedAndKept() throws Exception {
        // Registers a new account with this password and logs in with its phone number, so the
        // edits below change that account.
        String phone = registered("123456");
        logIn(phone, "123456");
        Activity home = openSideMenu();
        home.findViewById(R.id.my_information).performClick();
        PersonalInfoActivity info = follow(home);
        // Waits for the profile to load before checking its fields.
        waitUntil(() -> "宝宝".equals(text(info, R.id.name)));
        assertEquals("大一班", text(info, R.id.classes));
        assertEquals("阳光幼儿园", text(info, R.id.school));

        info.findViewById(R.id.btn_edit).performClick();
        ModifyPersonalInfoActivity edit = follow(info);
        // With the name emptied, saving shows the empty-name toast.
        type(edit, R.id.name, "");
        edit.findViewById(R.id.tv_text).performClick();
        assertEquals("用户名不能为空!", lastToast());

        type(edit, R.id.name, "小米");
        type(edit, R.id.nick_name, "米米");
        type(edit, R.id.parent_name, "米妈妈");
        type(edit, R.id.relation, "母亲");
        edit.findViewById(R.id.age_layout).performClick();
        Activity years = follow(edit);
        // Picks the fifth row of the age list; returning it to the edit screen must show "5岁".
        shadowOf((ListView) years.findViewById(R.id.list)).performItemClick(4);
        returnResult(edit, years);
        assertEquals("5岁", text(edit, R.id.age));

        edit.findViewById(R.id.portrait).performClick();
        // The first item of the portrait dialog must start an ACTION_GET_CONTENT pick. The test
        // writes a real 40 by 40 PNG to a temp file and hands back its file Uri as the picked
        // image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = started(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("head", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Saves, waits for the success toast, then returns the edit screen's result to the info
        // screen, which must show the new values.
        edit.findViewById(R.id.tv_text).performClick();
        waitUntil(() -> "修改成功".equals(lastToast()));
        returnResult(info, edit);
        waitUntil(() -> "小米".equals(text(info, R.id.name)));
        assertEquals("米米", text(info, R.id.nick_name));
        assertEquals("米妈妈", text(info, R.id.parent_name));
        assertEquals("5岁", text(info, R.id.top_age));
        // The saved user keeps a non-empty token, and touxiang holds only digits, like the id an
        // upload returns in ServerProtocolTest.
        User saved = ServerHelper.getUser();
        assertFalse("still logged in", saved.token.isEmpty());
        assertTrue(saved.touxiang.matches("\\d+"));
    }

    @Test
    public void headTeacherOfTheChildsClassFromTheMoreTab() throws Exception {
        logIn(PHONE, PASSWORD);
        Activity home = launch();
        home.findViewById(R.id.more_layout).performClick();
        idle();
        tap(home, "关于班主任");
        TeacherDetailActivity teacher = follow(home);
        // The teacher page is opened with class id "11" and lists seven notices, with no extra
        // row.
        assertEquals("11", teacher.getIntent().getStringExtra("classId"));
        waitUntil(() -> "王老师".equals(text(teacher, R.id.nick_name)));
        assertEquals("大一班", text(teacher, R.id.classes));
        assertEquals("28岁", text(teacher, R.id.age));
        ListView notices = teacher.findViewById(R.id.list_notice);
        waitUntil(() -> notices.getAdapter().getCount() == 7);

        teacher.findViewById(R.id.btn_call).performClick();
        // Clicking the dialog's btn_neg starts the call intent with the teacher's number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        Intent call = started(teacher);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000101", call.getData().toString());
    }

    @Test
    public void starRatingsAreListedAndOneIsReadInDetail() throws Exception {
        User me = logIn(PHONE, PASSWORD);
        Activity home = openSideMenu();
        home.findViewById(R.id.star_rating).performClick();
        Activity list = follow(home);
        ListView ratings = list.findViewById(R.id.list_star_rating);
        // Two ratings plus one more row.
        waitUntil(() -> ratings.getAdapter().getCount() == 2 + 1);
        tap(list, titleOfTodaysRating());
        StarRatingDetailActivity detail = follow(list);
        assertEquals("张小宝同学:", text(detail, R.id.student_name));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.score_rating)).getRating(), 0.01);
        assertEquals("王老师", text(detail, R.id.teacher_name));
        // Opening the detail must add the user's id to the readers of notice 606 on the test
        // server.
        waitUntil(() -> readers(606).contains(me.id));
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1; for 3 October it gives "10月3日星级点评".
     */
    private static String titleOfTodaysRating() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return (c.get(java.util.Calendar.MONTH) + 1) + "月" + c.get(java.util.Calendar.DAY_OF_MONTH) + "日星级点评";
    }

    @SuppressWarnings("unchecked")
    private static List<Object> readers(int noticeId) {
        for (Map<String, Object> n : (List<Map<String, Object>>) server.state().get("notices")) {
            if (((Number) n.get("id")).intValue() == noticeId) {
                Object readers = n.get("readers");
                return readers == null ? new java.util.ArrayList<Object>() : (List<Object>) readers;
            }
        }
        throw new AssertionError("no notice " + noticeId);
    }
}
