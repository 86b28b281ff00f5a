/*
 * Tests the account page and the three screens it opens, against the test server. account() logs
 * in, opens the contract screen's drawer and taps the user's name to reach AuthMessageActivity.
 * Each test then follows started intents into BindPhoneActivity, BindIDcadeActivity or
 * BindbandcadeActivity, types into fields, and checks both the toasts and what the server
 * recorded. Replies arrive asynchronously, so every check on server data or screen text goes
 * through TestEnv.waitFor with a timeout in seconds. The pick and shoot helpers script the popup
 * lists and the camera-then-crop steps that the forms need.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.ui.dialog.SharedPrefs;
import standin.StandInServer;

/**
 * Jobs 10 to 13: the account page (AuthMessageActivity) with the server's user-centre data, and
 * the screens it opens to bind a phone, pass the real-name check and bind a bank card.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthMessageActivityTest extends TestEnv.WithServer {

    /** The account page of the logged-in user, as the contract screen's drawer opens it (实名认证). */
    private static AuthMessageActivity account(String user, String password) throws Exception {
        // The login has to come first; contract 1's screen is only the way in, since its drawer
        // holds the account entry.
        TestEnv.loggedIn(user, password);
        MarketActivity market = TestEnv.openContract(1);
        // The drawer is opened first, and the user-name entry inside it is tapped next.
        market.findViewById(R.id.fl_rightmenu).performClick();
        market.findViewById(R.id.Auth_usename).performClick();
        // Builds the account page from the intent that the market screen started.
        return TestEnv.awaitNext(market, AuthMessageActivity.class);
    }

    /**
     * Reads a TextView's shown text as a plain String, so it can be compared with equals and
     * isEmpty.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountPageShowsServersRealNameStateAndBankCard() throws Exception {
        AuthMessageActivity page = account("trader2", "trader123");
        // The ID number arrives masked and the card number separately, so the wait lasts until
        // both replies have filled the page.
        TestEnv.waitFor(() -> text(page, R.id.IDcade).contains("*") && !text(page, R.id.bandcards).isEmpty(), 10);
        assertEquals("trader2", text(page, R.id.username));
        assertEquals("1101****1234", text(page, R.id.IDcade));
        assertEquals("6222020200112233445", text(page, R.id.bandcards));
        // For a user whose real-name check has passed and whose card is bound, both the bind entry
        // and the bank-card entry are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.bind).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bandid).getVisibility());
    }

    @Test
    public void phoneBoundWithSmsCodeShowsOnAccountPage() throws Exception {
        AuthMessageActivity page = account("demo", "demo123");
        // demo has no phone bound, so the phone row is visible and its button leads to
        // BindPhoneActivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llyt_phone_number).getVisibility());
        page.findViewById(R.id.sendcode).performClick();
        BindPhoneActivity bind = TestEnv.follow(page, BindPhoneActivity.class);
        TestEnv.type(bind, R.id.phonenumber, "13700000007");
        bind.findViewById(R.id.sendcode).performClick();
        // The server keeps the code it sent for each number, and waitFor returns it once it is
        // non-null.
        String code = TestEnv.waitFor(() -> server.getSmsCode("13700000007"), 10);
        // A wrong code is any other six digits: 000001 when the real code is 000000, otherwise
        // 000000. For example, a real code of 482913 gives 000000.
        TestEnv.type(bind, R.id.code, code.equals("000000") ? "000001" : "000000");
        bind.findViewById(R.id.save).performClick();
        assertTrue(TestEnv.toasted("验证码错误或已过期"));
        // A refused code leaves the screen open, so the right code can be typed into the same
        // form.
        assertFalse(bind.isFinishing());
        TestEnv.type(bind, R.id.code, code);
        bind.findViewById(R.id.save).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(bind::isFinishing, 10));
        // Saving finishes BindPhoneActivity and starts the account page again, and the number is
        // read from that new page.
        AuthMessageActivity back = TestEnv.follow(bind, AuthMessageActivity.class);
        // Returns null while the phone field is empty, so waitFor keeps polling until the server's
        // number is shown.
        assertEquals("13700000007", TestEnv.waitFor(() -> text(back, R.id.phone).isEmpty() ? null : text(back, R.id.phone), 10));
    }

    @Test
    public void refusedCodeRequestSaysSoAndLeavesTheSendButtonUsable() throws Exception {
        AuthMessageActivity page = account("demo", "demo123");
        page.findViewById(R.id.sendcode).performClick();
        BindPhoneActivity bind = TestEnv.follow(page, BindPhoneActivity.class);
        // Seven digits are too few for a phone number, so the server refuses to send a code, and
        // the toast carries its reason after the colon.
        TestEnv.type(bind, R.id.phonenumber, "1370000");
        bind.findViewById(R.id.sendcode).performClick();
        assertTrue(TestEnv.toasted("验证码发送失败:手机号码格式不正确"));
        // After a refusal the send button stays enabled, so the user can try again.
        assertTrue(bind.findViewById(R.id.sendcode).isEnabled());
    }

    @Test
    public void realNameCheckUploadsPhotosAndVideoAndRefusesMalformedIdNumber() throws Exception {
        // Storage, image and camera permissions are granted up front, so the form's photo and
        // video steps run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // As on a device, the public Pictures folder (where photos are taken) lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        AuthMessageActivity page = account("demo", "demo123");
        // The token is kept so that the wait below can tell when the form's own login has stored a
        // different one.
        String oldToken = (String) SharedPrefs.get("token", "");
        page.findViewById(R.id.bind).performClick();
        BindIDcadeActivity form = TestEnv.follow(page, BindIDcadeActivity.class);
        // The form logs in again as it opens, which ends the old token; the user shoots after that.
        TestEnv.waitFor(() -> !oldToken.equals(SharedPrefs.get("token", "")), 10);
        TestEnv.type(form, R.id.username, "李四");
        // First entered with 17 characters, one short of the 18-character number used later, so
        // the first submit is refused.
        TestEnv.type(form, R.id.idcadenumber, "11010119900101123");
        // Front first, then back; each shoot waits until the server holds 1 and then 2 uploads,
        // which fixes the order the submission's paths are compared in.
        shoot(form, R.id.btn_Assurface, 1);
        shoot(form, R.id.btn_national, 2);
        form.findViewById(R.id.btn_updata).performClick();
        // Tapping upload starts the video recorder for a result, and its intent is answered below
        // with the file written next.
        ShadowActivity.IntentForResult recorder = shadowOf(form).getNextStartedActivityForResult();
        File video = new File(Environment.getExternalStorageDirectory(), "meadia.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's reply carries the video file's uri as its data.
        shadowOf(form).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        TextView uploading = TestEnv.dialogText("视频正在上传");
        // The uploading dialog's text detaches when the upload ends, after which the server holds
        // three files: front, back and video.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> !uploading.isAttachedToWindow(), 10));
        assertEquals(3, server.getUploads().size());
        form.findViewById(R.id.btn_submit).performClick();
        // The 17-character number is still in the field, so this submit is refused.
        assertTrue(TestEnv.toasted("请输入正确的身份证号码"));
        TestEnv.type(form, R.id.idcadenumber, "11010119900101123X");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(form::isFinishing, 10));
        // A successful submit finishes the form and starts the account page again.
        assertEquals(AuthMessageActivity.class, TestEnv.startedBy(form));
        StandInServer.RealNameSubmission sent = server.getRealNameSubmissions().get(0);
        assertEquals(1, server.getRealNameSubmissions().size());
        assertEquals("李四", sent.realName());
        assertEquals("11010119900101123X", sent.idCardNo());
        // Uploads 0, 1 and 2 are the front, back and video, in the order shoot and the recorder
        // produced them.
        assertEquals(server.getUploads().get(0).path(), sent.frontPath());
        assertEquals(server.getUploads().get(1).path(), sent.backPath());
        assertEquals(server.getUploads().get(2).path(), sent.videoPath());
    }

    @Test
    public void bankCardFromServersListsIsBoundAfterServerRefusesMalformedNumber() throws Exception {
        // trader2 already has a card bound, so the page's bind entry is hidden and the card screen
        // is built directly after a login.
        TestEnv.login(new Intent(), "trader2", "trader123");
        // The account page hides 绑定 once a card is bound; the screen opens as it would from there.
        BindbandcadeActivity card = Robolectric.buildActivity(BindbandcadeActivity.class, new Intent()).setup().get();
        // The holder's name comes from the server, and the picks below also need server data, so
        // the test waits for the name first.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> "张三".equals(text(card, R.id.username)), 10));
        // Items 3, 2, 1 and 1 of the bank, province, city and branch lists, which the server's
        // record below shows as 中国建设银行, 广东省, 深圳市 and 中国建设银行深圳市营业部.
        pick(card, R.id.ed_band, 3);
        pick(card, R.id.ed_ProvArea, 2);
        pick(card, R.id.ed_city, 1);
        pick(card, R.id.open_band, 1);
        // This short number with a space reaches the server, which refuses it with the toast
        // checked next.
        TestEnv.type(card, R.id.bandidcard, "6217 0000");
        card.findViewById(R.id.btn_login).performClick();
        assertTrue(TestEnv.toasted("银行卡号格式不正确"));
        TestEnv.type(card, R.id.bandidcard, "6217000000001234567");
        card.findViewById(R.id.btn_login).performClick();
        assertEquals(Boolean.TRUE, TestEnv.waitFor(card::isFinishing, 10));
        assertEquals(AuthMessageActivity.class, TestEnv.startedBy(card));
        // Index 1 is the newly bound card; index 0 is the card trader2 already had.
        assertEquals(Map.of("CardNO", "6217000000001234567", "BankName", "中国建设银行", "BankAccountName", "张三",
                "ProvinceName", "广东省", "CityName", "深圳市", "SubbranchName", "中国建设银行深圳市营业部", "PaymNumb", "5840"),
                server.getBankCards("trader2").get(1));
    }

    @Test
    public void bankCardNeedsPassedRealNameCheck() throws Exception {
        AuthMessageActivity page = account("demo", "demo123");
        page.findViewById(R.id.bandid).performClick();
        BindbandcadeActivity card = TestEnv.follow(page, BindbandcadeActivity.class);
        // 未认证, or 正在认证 once the real-name test has submitted for demo.
        TestEnv.waitFor(() -> text(card, R.id.username).contains("认证"), 10);
        card.findViewById(R.id.btn_login).performClick();
        assertTrue(TestEnv.toasted("请先认证身份信息"));
        // The refused tap left demo with no card on the server.
        assertEquals(List.of(), server.getBankCards("demo"));
    }

    /** Opens the field's list (once the server has sent it) and picks the item. */
    private static void pick(BindbandcadeActivity screen, int field, int item) throws Exception {
        // Each attempt taps the field and compares the latest popup with the one before it; until
        // the server's list has arrived no new popup opens, so null makes waitFor tap again.
        ListView list = TestEnv.waitFor(() -> {
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            screen.findViewById(field).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup == before ? null : (ListView) popup.getContentView().findViewById(R.id.list);
        }, 10);
        // The item's position is passed as its id as well.
        list.performItemClick(null, item, item);
    }

    /** Takes an ID-card photo for the slot the button fills: camera shot, crop, then the upload. */
    private static void shoot(BindIDcadeActivity form, int button, int uploads) throws Exception {
        form.findViewById(button).performClick();
        // Chooses item 0 of the dialog the button opens; the activity it starts is taken as the
        // camera on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        Bitmap shot = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        // The camera app writes the shot to the file behind the FileProvider uri (root "external").
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                target.getPath().substring("/external/".length())))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, because the form reads the file it named in
        // EXTRA_OUTPUT; the crop it starts next is answered on the following line.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // uploads is the running total expected after this shot: 1 for the front and 2 for the
        // back.
        assertEquals(Boolean.TRUE, TestEnv.waitFor(() -> server.getUploads().size() == uploads, 10));
    }
}
