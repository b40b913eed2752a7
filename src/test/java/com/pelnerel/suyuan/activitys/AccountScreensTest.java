/*
 * Drives the account screens through Robolectric against the HTTP server that StandInServer
 * starts. Each test checks the outcome in the UI (toasts, log lines, dialogs, started intents) and
 * also by posting straight to the server's login endpoint. All tests share the server's accounts,
 * so a test that changes a password uses an account no other test logs into with its old password.
 * For example, 13800000001 keeps its password throughout, and the reset and change tests use
 * 13800000002 and 13800000003. Network answers come back on the main looper, which only runs when
 * waitFor idles it.
 */
package com.pelnerel.suyuan.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.network.HttpUrls;
import com.pelnerel.suyuan.utils.CodeUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The account screens as a user drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void startServer() throws Exception {
        // The screens send real HTTP requests, so the server must be up before any activity is
        // built.
        StandInServer.ensureStarted();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.ed_phone, "13900000001");
        type(register, R.id.ed_code, "1234");
        type(register, R.id.edit_password, "reg12345");
        type(register, R.id.edit_sure_password, "reg12345");
        ((CheckBox) register.findViewById(R.id.checkbox_checked)).setChecked(true);
        // Submitting registration shows the loader, and the wait lasts until the presenter hides
        // it after the server answers.
        register.findViewById(R.id.btn_next).performClick();
        waitForLoaderGone();
        // Asking the server directly shows that the new account exists with the chosen password,
        // whatever the UI showed.
        assertTrue(serverLogsIn("13900000001", "reg12345"));

        logIn("13900000001", "reg12345");
        // The login screen logs the username under tag "lxs" only on success, so this line proves
        // the success path ran.
        assertTrue(ShadowLog.getLogsForTag("lxs").toString().contains("loginBean.getUsername(): 13900000001"));
    }

    @Test
    public void wrongPasswordReachesOnErrorOnly() throws Exception {
        logIn("13800000001", "wrong123");
        // A wrong password must not reach the success path, which is the one place that logs the
        // username.
        assertFalse(ShadowLog.getLogsForTag("lxs").toString().contains("loginBean.getUsername()"));
        // The toast carries the server's error text, so the error path passed the message through.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The account still logs in with its seeded password, so the failed attempt changed
        // nothing on the server.
        assertTrue(serverLogsIn("13800000001", "zhang123"));
    }

    @Test
    public void validationErrorStopsTheRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits is not a valid phone number, so the screen must reject it before sending
        // anything.
        type(login, R.id.tv_username, "1380000");
        type(login, R.id.tv_password, "zhang123");
        ((CheckBox) login.findViewById(R.id.checkbox_checked)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        // No dialog was ever created, so the loader never came up and no request was started.
        assertNull("no loader left up", ShadowDialog.getLatestDialog());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.ed_phone, "13900000002");
        type(register, R.id.ed_code, "1234");
        type(register, R.id.edit_password, "reg12345");
        // The confirmation differs from the password, so registration must stop on the client.
        type(register, R.id.edit_sure_password, "reg54321");
        ((CheckBox) register.findViewById(R.id.checkbox_checked)).setChecked(true);
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The server never learned the account, which shows no request was sent.
        assertFalse(serverLogsIn("13900000002", "reg12345"));
    }

    @Test
    public void agreementOpensFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_agree).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent the login screen started, so any extras it carries
        // are used just as on a device.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
        WebView web = agreement.findViewById(R.id.web_agreement);
        assertEquals(HttpUrls.AGREEMENTURL1, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resetAndChangePassword() throws Exception {
        RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        type(retrieve, R.id.ed_phone, "13800000002");
        type(retrieve, R.id.ed_password, "reset123");
        type(retrieve, R.id.ed_sure_password, "reset123");
        // "0000" is not the code the screen expects, so the reset must fail without touching the
        // password.
        type(retrieve, R.id.ed_code, "0000");
        retrieve.findViewById(R.id.btn_sure).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The seeded password still works after the rejected code.
        assertTrue(serverLogsIn("13800000002", "lisi1234"));
        // CodeUtils holds the code the screen checks against, so typing it makes the next submit
        // pass.
        type(retrieve, R.id.ed_code, CodeUtils.getInstance().getCode());
        retrieve.findViewById(R.id.btn_sure).performClick();
        waitForLoaderGone();
        assertTrue(serverLogsIn("13800000002", "reset123"));

        // ChangePwdActivity checks ed_code as the phone, and the old password must be that account's
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // This is the seeded password of 13800000001, not of 13800000003, so the server must
        // reject it as the old password.
        type(change, R.id.old_password, "zhang123");
        type(change, R.id.ed_code, "13800000003");
        type(change, R.id.ed_password, "change12");
        type(change, R.id.ed_sure_password, "change12");
        change.findViewById(R.id.btn_sure).performClick();
        waitForLoaderGone();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The rejected change leaves 13800000001's password as it was.
        assertTrue(serverLogsIn("13800000001", "zhang123"));
        // This is 13800000003's own password, so this change is accepted.
        type(change, R.id.old_password, "wangwu12");
        change.findViewById(R.id.btn_sure).performClick();
        waitForLoaderGone();
        assertTrue(serverLogsIn("13800000003", "change12"));
    }

    @Test
    public void resetScreenCodeButtonChecksThePhone() {
        RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        // Five digits fails the phone check, so the code button must refuse with a toast.
        type(retrieve, R.id.ed_phone, "12345");
        retrieve.findViewById(R.id.tv_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the null check below sees only what the valid number caused.
        ShadowToast.reset();
        type(retrieve, R.id.ed_phone, "13800000002");
        retrieve.findViewById(R.id.tv_code).performClick();
        // A valid number passes the check, so no error toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void editProfileFieldsAndSubmit() throws Exception {
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        editField(center, R.id.layout_username, "用户名", "小李");
        assertEquals("小李", ((TextView) center.findViewById(R.id.text_username)).getText().toString());
        editField(center, R.id.layout_phone, "手机号", "13800000001");
        center.findViewById(R.id.layout_sex).performClick();
        // Item 1 of the sex chooser is the second entry, which the screen shows as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", ((TextView) center.findViewById(R.id.text_sex_name)).getText().toString());

        center.findViewById(R.id.button_submit).performClick();
        waitForLoaderGone();
        // The save path logs the returned username under tag "dev", so this shows the new name
        // came back from the server.
        assertTrue(ShadowLog.getLogsForTag("dev").toString().contains("loginBean.getUsername(): 小李"));
        // The server's login answer now carries the new username, so the profile was stored on the
        // server, not only shown.
        assertTrue(post("/user/login", "userName=13800000001&passWord=zhang123").contains("\"username\":\"小李\""));
    }

    @Test
    public void avatarPickedFromPicturesShowsThroughGlide() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "me.png");
        // Copies a real PNG into the public Pictures folder, so the image picker finds exactly one
        // image to list.
        Files.copy(new File("src/main/res/drawable/account_avatar.png").toPath(), photo.toPath());
        // Granting the storage permission lets the picker read external storage instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        ImageView avatar = center.findViewById(R.id.circle_imageview);
        // The old drawable is kept by reference, so the wait below can tell when a new one
        // replaces it.
        Drawable before = avatar.getDrawable();
        avatar.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick.intent).setup().get();
        // The picker's image list is the second child of the first view under its content root.
        // Item 0 is the only image listed, the copied file.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the chosen paths under "select_result", and the first one must be the
        // copied file.
        assertEquals(photo.getAbsolutePath(), result.getStringArrayListExtra("select_result").get(0));

        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // Glide loads the image off the main thread and sets it through the main looper, so the
        // test waits for a new drawable instead of checking at once.
        waitFor(() -> avatar.getDrawable() != before);
        assertNotSame(before, avatar.getDrawable());
    }

    private void logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.tv_username, phone);
        type(login, R.id.tv_password, password);
        ((CheckBox) login.findViewById(R.id.checkbox_checked)).setChecked(true);
        // The agreement box is checked first, as the user would check it before logging in.
        login.findViewById(R.id.btn_login).performClick();
        // The request runs in the background, and the loader hides only once its answer arrives on
        // the main looper.
        waitForLoaderGone();
    }

    /** MyCenter row → EditPersonInfoActivity → its result back into MyCenter. */
    private void editField(MyCenterActivity center, int row, String title, String value) {
        center.findViewById(row).performClick();
        // The row click starts the editor for a result, and the shadow records that intent so it
        // can be replayed.
        ShadowActivity.IntentForResult edit = shadowOf(center).getNextStartedActivityForResult();
        EditPersonInfoActivity editor = Robolectric.buildActivity(EditPersonInfoActivity.class, edit.intent).setup().get();
        // The title shows that the row passed the right field to the editor.
        assertEquals(title, ((TextView) editor.findViewById(R.id.text_common_title)).getText().toString());
        type(editor, R.id.edit_info, value);
        editor.findViewById(R.id.button_save).performClick();
        // The editor returns result code 3 on save, and MyCenter is fed that same code so its
        // result handling runs.
        assertEquals(3, shadowOf(editor).getResultCode());
        shadowOf(center).receiveResult(edit.intent, 3, shadowOf(editor).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The presenters hide the loader after onSuccess or onError. */
    private static void waitForLoaderGone() throws InterruptedException {
        // Done only once a dialog exists and is no longer showing. If no loader was ever shown,
        // this times out instead of passing.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing();
        });
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round runs the main looper so
        // posted callbacks execute.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check fails the test with "timed out" when the condition never held.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean serverLogsIn(String phone, String password) throws IOException {
        // The server answers with JSON, and errorCode 0 marks a successful login. The form is not
        // URL-encoded, so values must need no escaping.
        return post("/user/login", "userName=" + phone + "&passWord=" + password).contains("\"errorCode\":0");
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpUrls.MAIN_SERVER + path).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST with the form as the
        // body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so an error answer fails the
        // test instead of returning its body.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
