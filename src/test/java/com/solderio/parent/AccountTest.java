/*
 * Robolectric tests of the account flows, driven through the screens against the server object
 * inherited from AppTest. They cover login from the side menu, a wrong or empty password,
 * registration with code, city, school, class and child, password reset, logout, location
 * shutdown, the gated menu entries and the update offer. Inherited helpers move between activities
 * and wait for background replies. The After hook resets the update version and the location
 * property so each test starts from the same server and system state.
 */
package com.solderio.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.User;
import com.solderio.common.ui.collection.CollectionActivity;
import com.solderio.common.ui.setting.AboutActivity;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.HomeActivity;
import com.solderio.parent.ui.account.LoginActivity;
import com.solderio.parent.ui.account.ModifyPasswordActivity;
import com.solderio.parent.ui.account.RegisterStepTwoActivity;
import com.solderio.parent.ui.comment.StarRatingActivity;
import com.solderio.parent.ui.personal.PersonalInfoActivity;
import com.solderio.parent.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @After
    public void sameVersion() {
        // Tests that raise the update version or set a location rely on this reset, so later tests
        // see version 1 and no location property.
        server.state().put("update", map("ver", 1));
        System.clearProperty("baidu.location");
    }

    /**
     * Types the credentials and taps login, then waits for any toast at all, so callers read
     * lastToast to tell success from refusal; it returns the same login activity.
     */
    private Activity logInThroughTheScreen(Activity login, String phone, String password) throws Exception {
        type(login, R.id.name, phone);
        type(login, R.id.pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        final Activity screen = login;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToast() != null;
            }
        });
        return screen;
    }

    @Test
    public void logInFromTheSideMenu() throws Exception {
        Activity home = openSideMenu();
        home.findViewById(R.id.logon).performClick();
        Activity login = follow(home);
        assertEquals(LoginActivity.class, login.getClass());
        // The expected name and classId belong to the server's account for PHONE.
        logInThroughTheScreen(login, PHONE, PASSWORD);
        assertEquals("登录成功", lastToast());
        // A successful login starts HomeActivity from the login screen.
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        User saved = ServerHelper.getUser();
        assertFalse(saved.token.isEmpty());
        assertEquals("张妈妈", saved.name);
        assertEquals(11, saved.childrens.get(0).classId);
    }

    @Test
    public void wrongPasswordOrEmptyFieldLogsNobodyIn() throws Exception {
        Activity login = follow(menuLogon());
        logInThroughTheScreen(login, PHONE, "wrong-password");
        assertEquals("用户名或密码错误", lastToast());
        // A refused login starts no screen and leaves the saved token empty.
        assertNull(started(login));
        assertTrue(ServerHelper.getUser().token.isEmpty());

        // The toast is read right after the click with no waiting, so the empty-password check
        // must happen on the click itself, before any request.
        type(login, R.id.pwd, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空!", lastToast());
    }

    /**
     * Returns the home activity, not the login screen; callers follow it to reach LoginActivity.
     */
    private Activity menuLogon() throws Exception {
        Activity home = openSideMenu();
        home.findViewById(R.id.logon).performClick();
        return home;
    }

    @Test
    public void registerWithCodeCitySchoolClassAndBaby() throws Exception {
        // Sets the location the register and city screens will find; the later checks expect 北京市
        // as the city.
        System.setProperty("baidu.location", "39.9042,116.4074,北京市");
        // Gives a phone from 13700001000 to 13700009998 so each run registers a new number; e.g. a
        // random 0.5 gives 1000 + 4499 = 5499 and phone 13700005499.
        String phone = "1370000" + (1000 + (int) (Math.random() * 8999));
        Activity login = follow(menuLogon());
        login.findViewById(R.id.register).performClick();
        Activity one = follow(login);
        type(one, R.id.phone, phone);
        one.findViewById(R.id.btn_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        String reply = BabyController.getInstance().post(ServerHelper.ACTION_VALIDATE_CODE, map("phone", phone, "isResetAccount", "N"));
        // The validation reply must not contain the code the server last sent, so the code reaches
        // the phone only.
        assertFalse("the code reaches the phone alone", reply.contains(server.lastCode(phone)));
        type(one, R.id.pwd, "secret1");
        type(one, R.id.code, server.lastCode(phone));
        one.findViewById(R.id.btn_next).performClick();
        RegisterStepTwoActivity two = follow(one);
        // Step two fills the city from the location before the test goes on.
        waitUntil(() -> "北京市".equals(((android.widget.TextView) two.findViewById(R.id.city)).getText().toString()));

        two.findViewById(R.id.city_layout).performClick();
        Activity cities = follow(two);
        waitUntil(() -> "当前城市-北京市".equals(((android.widget.TextView) cities.findViewById(R.id.title_text)).getText().toString()));
        cities.findViewById(R.id.btn_location).performClick();
        // Tapping locate shows a dialog, and the list is read only after that dialog closes.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView cityList = cities.findViewById(R.id.list_city);
        int shanghai = 0;
        while (!"上海".equals(((com.solderio.parent.model.City) cityList.getItemAtPosition(shanghai)).name)) shanghai++;
        shadowOf(cityList).performItemClick(shanghai);
        // Delivers the city screen's result back to step two.
        returnResult(two, cities);
        assertEquals("上海", ((android.widget.TextView) two.findViewById(R.id.city)).getText().toString());

        pickSchool(two, 0);
        two.findViewById(R.id.classes_layout).performClick();
        Activity classes = follow(two);
        // Row 1 of the class list is expected to be 中二班.
        shadowOf((ListView) classes.findViewById(R.id.list_class)).performItemClick(1);
        returnResult(two, classes);
        assertEquals("中二班", ((android.widget.TextView) two.findViewById(R.id.classes)).getText().toString());

        type(two, R.id.name, "新宝宝");
        two.findViewById(R.id.sex_layout).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sex).clickOnItem(1);
        // Switching to the second school after choosing the class makes registration refuse with
        // the school-and-class toast and close its dialog; picking school 0 again lets it succeed.
        pickSchool(two, 1);
        two.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> "请选择学校和班级".equals(lastToast()));
        assertFalse("a refused registration closes its dialog", ShadowDialog.getLatestDialog().isShowing());
        pickSchool(two, 0);
        two.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> "注册成功".equals(lastToast()));
        assertEquals(HomeActivity.class.getName(), started(two).getComponent().getClassName());
        assertEquals("新宝宝", ServerHelper.getUser().childrens.get(0).name);
        assertEquals("中二班", ServerHelper.getUser().childrens.get(0).className);

        // Clears both the cached and the saved user, so the login below proves the new account
        // works from nothing.
        ServerBaseHelper.user = null;
        ServerHelper.saveUser(new User());
        assertEquals(phone, logIn(phone, "secret1").phone);
    }

    private void pickSchool(Activity two, int index) throws Exception {
        two.findViewById(R.id.school_name_layout).performClick();
        Activity schools = follow(two);
        ListView schoolList = schools.findViewById(R.id.list_school);
        // The school list loads in the background; the test waits for its two rows before tapping
        // one.
        waitUntil(() -> schoolList.getCount() == 2);
        shadowOf(schoolList).performItemClick(index);
        returnResult(two, schools);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        String phone = registered("oldpass1");
        Activity login = follow(menuLogon());
        login.findViewById(R.id.forgot_pwd).performClick();
        Activity forgot = follow(login);
        type(forgot, R.id.phone, phone);
        forgot.findViewById(R.id.btn_code).performClick();
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        // Types a code that must differ from the last one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(forgot, R.id.code, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        forgot.findViewById(R.id.btn_confirm).performClick();
        // A wrong code still opens the new-password screen; the refusal only comes when that
        // screen submits.
        ModifyPasswordActivity refused = follow(forgot);
        type(refused, R.id.pwd1, "newpass1");
        type(refused, R.id.pwd2, "newpass1");
        refused.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "验证码错误".equals(lastToast()));

        type(forgot, R.id.code, server.lastCode(phone));
        forgot.findViewById(R.id.btn_confirm).performClick();
        ModifyPasswordActivity modify = follow(forgot);
        type(modify, R.id.pwd1, "newpass1");
        type(modify, R.id.pwd2, "newpass1");
        modify.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "密码重置成功".equals(lastToast()));

        Map<String, Object> old = map("username", phone, "password", "oldpass1");
        // A reply containing flag 0 is taken here as refused, so the old password must no longer
        // work.
        assertTrue(BabyController.getInstance().post(ServerHelper.ACTION_LOGIN, old).contains("\"flag\":0"));
        assertEquals(phone, logIn(phone, "newpass1").phone);

        // After the forgot screen finishes, the code button's countdown text must stay the same
        // across a wait of 1.1 seconds.
        TextView countdown = forgot.findViewById(R.id.btn_code);
        forgot.finish();
        idle();
        String shown = countdown.getText().toString();
        Thread.sleep(1100);
        idle();
        assertEquals("the countdown ends with its screen", shown, countdown.getText().toString());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        String phone = registered("123456");
        logIn(phone, "123456");
        Activity home = openSideMenu();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = follow(home);
        ListView rows = settings.findViewById(R.id.list_settings);
        // The last row's bottom must meet the list's height, so the rows fill the list exactly.
        assertEquals(rows.getChildAt(rows.getChildCount() - 1).getBottom(), rows.getHeight());
        tap(settings, "用户协议");
        assertEquals(com.solderio.common.ui.setting.ProtocolActivity.class.getName(), started(settings).getComponent().getClassName());
        tap(settings, "关于我们");
        assertEquals(AboutActivity.class.getName(), started(settings).getComponent().getClassName());

        // After this direct login by the controller, the app's logout is expected to be refused
        // with the login-first toast and to close its dialog.
        BabyController.getInstance().post(ServerHelper.ACTION_LOGIN, map("username", phone, "password", "123456"));
        settings.findViewById(R.id.quit_layout).performClick();
        // In this dialog, btn_neg is the button that goes ahead with the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "请先登录!".equals(lastToast()));
        assertFalse("a refused logout closes its dialog", ShadowDialog.getLatestDialog().isShowing());

        User me = logIn(phone, "123456");
        settings.findViewById(R.id.quit_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_neg).performClick();
        waitUntil(() -> "注销成功".equals(lastToast()));
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(ServerHelper.getUser().token.isEmpty());
        // After logout the old token gets flag 0 from the profile action, so the server no longer
        // accepts it.
        assertTrue(BabyController.getInstance().post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, map("token", me.token)).contains("\"flag\":0"));
    }

    @Test
    public void locationStopsWhenItsScreensClose() throws Exception {
        System.setProperty("baidu.location", "39.9042,116.4074,北京市");
        // Each location screen is opened with an empty data map and then destroyed. Its private
        // mLocClient is then read by reflection to check that it has stopped.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(com.solderio.parent.ui.CityActivity.class, RegisterStepTwoActivity.class)) {
            org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric.buildActivity(screen,
                    new android.content.Intent().putExtra("ACTION_SEND_DATA_KEY", new HashMap<String, Object>())).setup();
            java.lang.reflect.Field client = screen.getDeclaredField("mLocClient");
            client.setAccessible(true);
            c.destroy();
            assertFalse(screen.getSimpleName(), ((com.baidu.location.LocationClient) client.get(c.get())).isStarted());
        }
    }

    @Test
    public void sideMenuOpensTheUsersScreensOnlyWhenLoggedIn() throws Exception {
        Activity home = openSideMenu();
        home.findViewById(R.id.my_information).performClick();
        // While logged out, my information only shows the login-first toast and starts nothing.
        assertEquals("请先登录!", lastToast());
        assertNull(started(home));

        logIn(PHONE, PASSWORD);
        home = openSideMenu();
        assertTrue(home.findViewById(R.id.user_name).isShown());
        shownText(home, "张妈妈");
        // entries and screens are paired by index.
        int[] entries = {R.id.my_information, R.id.my_collection, R.id.star_rating, R.id.settings};
        Class<?>[] screens = {PersonalInfoActivity.class, CollectionActivity.class, StarRatingActivity.class, SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
    }

    @Test
    public void newerVersionIsOfferedAndAnUnsignedDownloadIsNotInstalled() throws Exception {
        // Raising the server's version to 2 makes launch offer an update whose message names
        // version 2.
        server.state().put("update", map("ver", 2));
        launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("版本号:2"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the offer is accepted, half a second passes; per the test's name the download is
        // unsigned, and no activity, such as an installer, may have been started.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionTellsNoUpdateIsNeededWhenAsked() throws Exception {
        // With the version left at 1, opening About runs the check that reports no upgrade is
        // needed.
        org.robolectric.Robolectric.buildActivity(AboutActivity.class).setup();
        waitUntil(() -> "当前不需要进行升级".equals(lastToast()));
    }
}
