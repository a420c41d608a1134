package com.norvarel.game.words;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.ui.LoginActivity;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.qu.open.contact.ReadContactActivity;
import com.norvarel.qu.open.upload.showimages.QWebImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountHandlersTest extends BridgeTestBase {

    private void loggedIn() {
        UserModel user = new UserModel();
        user.setToken("token-1");
        user.setMemberId("42");
        user.setNickname("Ann");
        UserManager.saveUser(user);
        server.users.put("token-1", new com.google.gson.JsonObject());
    }

    @Test
    public void theAccountCallsAnswerWithTheSavedUser() throws Exception {
        openGame();
        assertEquals(1, callAndWait("getUserInfo", null).getInt("errcode"));
        assertEquals(1, callAndWait("login", null).getInt("errcode"));
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        loggedIn();
        JSONObject user = callAndWait("getUserInfo", null).getJSONObject("data");
        assertEquals("token-1", user.getString("token"));
        assertEquals("Ann", user.getString("nickname"));
        assertEquals("token-1", callAndWait("getPassportToken", null).getJSONObject("data").getString("token"));
        assertEquals("token-1", callAndWait("getOauthToken", null).getString("data"));
        assertEquals(0, callAndWait("logout", null).getInt("errcode"));
        assertFalse(UserManager.isLogin());
        assertFalse(server.users.containsKey("token-1"));
    }

    /** The phone's contacts, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.SORT_KEY_PRIMARY});
                names.addRow(new Object[]{1, "张三", "张三"});
                names.addRow(new Object[]{2, "Bob", "Bob"});
                names.addRow(new Object[]{3, "No Phone", "No Phone"});
                return names;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{1, "13800000010"});
            phones.addRow(new Object[]{2, "13800000011"});
            phones.addRow(new Object[]{2, "13800000012"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void updateContactInfoSendsTheContactsWithTheToken() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        openGame();
        JSONObject request = new JSONObject().put("host", server.BASE).put("method", "contacts/upload").put("token", "t-9");
        call("updateContactInfo", request, "contacts");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ReadContactActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ReadContactActivity.class, intent).setup();
        assertTrue(answerTo("contacts").contains("\"count\":2"));
        JSONArray sent = new JSONObject(server.uploads.get("/contacts/upload")).getJSONArray("contacts");
        assertEquals(2, sent.length());
        assertTrue(sent.toString().contains("13800000012"));

        call("updateContactInfo", new JSONObject().put("host", server.BASE).put("method", "contacts/upload"), "none");
        assertEquals("access_token不可为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Answers the screen's gallery request with a picked square image of the size. */
    private Uri pick(int size) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return Uri.fromFile(picked);
    }

    /** The page's answer to the upload. */
    private JSONObject uploadAnswer(String callback) throws Exception {
        return new JSONObject(answerTo(callback));
    }

    private static int widthAt(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    @Test
    public void anImagePickedFromTheGalleryIsUploadedWholeOrCropped() throws Exception {
        openGame();
        call("uploadImageToServices", new JSONObject().put("token", "t-1").put("biz", "avatar"), "whole");
        pick(20);
        String whole = uploadAnswer("whole").getJSONObject("data").getString("url");
        assertTrue(server.uploads.containsKey("/upload/image"));

        call("uploadImageToServices", new JSONObject().put("token", "t-1").put("needCrop", true), "cropped");
        Uri picked = pick(20);
        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String cropped = uploadAnswer("cropped").getJSONObject("data").getString("url");
        assertNotEquals(whole, cropped);
        assertEquals(20, widthAt(whole));
        assertEquals(10, widthAt(cropped));

        call("uploadImageToServices", new JSONObject().put("needCrop", true), "cancelled");
        pick(20);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1001, uploadAnswer("cancelled").getInt("errcode"));
    }

    @Test
    public void showImagesOpensTheViewerWithTheImages() throws Exception {
        openGame();
        JSONArray links = new JSONArray().put(server.BASE + "img/one.png").put(server.BASE + "img/two.png");
        assertEquals(0, callAndWait("showImages", new JSONObject().put("links", links).put("position", 1)).getInt("errcode"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        QWebImageActivity viewer = Robolectric.buildActivity(QWebImageActivity.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.q_web_image);
        await("the second image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.count("GET /img/two.png"));
        assertEquals(1000, callAndWait("showImages", null).getInt("errcode"));
    }
}
