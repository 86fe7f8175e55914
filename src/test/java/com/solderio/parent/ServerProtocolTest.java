/*
 * Tests that call the app's HTTP controller directly against the test server and parse the replies
 * with the app's own result classes. They check when post() adds the saved token and the app's
 * role to a request, the reply to an unreachable address, that replies load into the result
 * classes through GsonUtil, and that a file upload returns a numeric id.
 */
package com.solderio.parent;

import com.google.gson.reflect.TypeToken;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Article;
import com.solderio.common.model.Banner;
import com.solderio.common.model.Music;
import com.solderio.common.model.User;
import com.solderio.common.model.result.BannerResult;
import com.solderio.common.model.result.HomeResult;
import com.solderio.common.model.result.NoticesResult;
import com.solderio.common.upload.UploadUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.result.UserResult;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServerProtocolTest extends AppTest {
    /**
     * The shared controller instance that all requests here go through.
     */
    private final BabyController controller = BabyController.getInstance();

    @Test
    public void postAddsTheSavedTokenAndTheRoleOnlyWhereTheMapHasNone() {
        User me = logIn(PHONE, PASSWORD);
        BaseApplication.role = "2";
        Map<String, Object> none = new HashMap<String, Object>();
        // An empty map gets the saved token, so the profile that comes back is the logged-in
        // user's.
        assertEquals(me.id, profile(controller.post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, none)).id);

        Map<String, Object> otherToken = new HashMap<String, Object>();
        // A token already in the map is kept, so this wrong token gives flag 0.
        otherToken.put("token", "not-a-token");
        assertEquals(0, GsonUtil.<UserResult>json2Obj(controller.post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, otherToken), UserResult.class).flag);

        Map<String, Object> teacher = new HashMap<String, Object>();
        teacher.put("id", 101);
        // A role in the map wins over BaseApplication.role. With role "1" this query for id 101
        // must return more notices than with the role removed, when the saved role "2" is added
        // instead.
        teacher.put("role", "1");
        NoticesResult asTeacher = GsonUtil.json2Obj(controller.post(ServerHelper.ACTION_QUERY_NOTICES_ME, teacher), NoticesResult.class);
        teacher.remove("role");
        NoticesResult asParent = GsonUtil.json2Obj(controller.post(ServerHelper.ACTION_QUERY_NOTICES_ME, teacher), NoticesResult.class);
        assertTrue(asTeacher.notices.size() > asParent.notices.size());

        // With no user in memory and an empty user saved, a request without token or role must get
        // flag 0.
        ServerBaseHelper.user = null;
        ServerHelper.saveUser(new User());
        assertTrue(controller.postExceptTokenAndRole(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, none).contains("\"flag\":0"));
        // Nothing listens on port 9 of the loopback address here, and the failed request must give
        // an empty string, not an exception.
        assertEquals("", controller.post("http://127.0.0.1:9/user/login.json", none));
    }

    @Test
    public void repliesReadIntoTheAppsResultClasses() throws Exception {
        // A TypeToken is needed because HomeResult is generic and a class literal would lose
        // PageInfo.
        HomeResult<HomeResult.PageInfo> home = GsonUtil.json2Obj(controller.post(ServerHelper.ACTION_QUERY_MAIN_INFO,
                new HashMap<String, Object>()), new TypeToken<HomeResult<HomeResult.PageInfo>>() {}.getType());
        Article article = home.mainPageInfo.docs.get(1);
        // Attachment ids are read as Integer.
        assertEquals(Integer.valueOf(6), article.attachments.get(0));
        assertEquals(3, home.mainPageInfo.musices.size());

        BannerResult banners = GsonUtil.json2Obj(controller.post(ServerHelper.ACTION_BANNER_QUERY_BANNERS,
                new HashMap<String, Object>()), BannerResult.class);
        Banner banner = banners.banners.get(0);
        // The banner's content has no fixed type, so it is written back to JSON as a map and read
        // again as a Music: id 301, attachmentId 21 and picId the string "3".
        Music music = GsonUtil.json2Obj(GsonUtil.obj2Json(banner.content, HashMap.class), Music.class);
        assertEquals(301, music.id);
        assertEquals(21, music.attachmentId);
        assertEquals("3", music.picId);

        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // A three-byte file is enough; the upload must return an id made only of digits.
        String id = UploadUtil.upload(ServerHelper.ACTION_UPLOAD, new String[]{photo.getPath()});
        assertFalse(id.isEmpty());
        assertTrue(id.matches("\\d+"));
    }

    /**
     * Parses a reply as UserResult and returns its customer.
     */
    private static User profile(String reply) {
        return GsonUtil.<UserResult>json2Obj(reply, UserResult.class).customer;
    }
}
