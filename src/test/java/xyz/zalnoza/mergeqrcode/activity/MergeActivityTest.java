/*
 * Exercises MergeActivity through its buttons and menus, with every outside app (scanner, gallery,
 * camera, chooser) answered by hand through the AppTest helpers. Services are handled by index:
 * position i of SCAN, PICK, PREVIEW and LINKS always belongs to the same service, in the order QQ,
 * WeChat, Weibo. Shown codes are checked by decoding the preview image back to text, and saved
 * merges by querying MergeQRCode records by userId. Tests that need a user log in first and then
 * call start() again, so the rebuilt screen is created with that user logged in.
 */
package xyz.zalnoza.mergeqrcode.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;
import xyz.zalnoza.mergeqrcode.object.User;

public class MergeActivityTest extends AppTest {

    /**
     * Scanner buttons in service order; the three arrays below follow the same order.
     */
    private static final int[] SCAN = {R.id.imgBtn_qq, R.id.imgBtn_weixin, R.id.imgBtn_weibo};
    private static final int[] PICK = {R.id.btn_qq, R.id.btn_weixin, R.id.btn_weibo};
    private static final int[] PREVIEW = {R.id.iv_qq, R.id.iv_weixin, R.id.iv_weibo};
    private static final String[] LINKS = {QQ, WEIXIN, WEIBO};

    /**
     * The field initializer builds a screen for each test; start() also assigns the field, so the
     * helpers always act on the newest screen.
     */
    private MergeActivity activity = start();

    private MergeActivity start() {
        return activity = Robolectric.buildActivity(MergeActivity.class).setup().get();
    }

    /**
     * Clicks the button, then answers whatever it started with RESULT_OK and the given data; it
     * returns the started intent so callers can check what was launched.
     */
    private Intent press(int button, Intent answer) {
        activity.findViewById(button).performClick();
        return answer(activity, RESULT_OK, answer);
    }

    private ImageView view(int id) {
        return (ImageView) activity.findViewById(id);
    }

    /**
     * Only sets boxes to checked; boxes ticked earlier in a test stay ticked, which the logo test
     * relies on.
     */
    private void tick(int... boxes) {
        for (int box : boxes) {
            ((CheckBox) activity.findViewById(box)).setChecked(true);
        }
    }

    /**
     * Idles after the click so Bmob callbacks have run before the test looks at toasts or records.
     */
    private void merge() {
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    /**
     * The callback fills the list during idle(), so the list is complete on return; a null userId
     * matches records merged while logged out.
     */
    private List<MergeQRCode> records(String userId) {
        final List<MergeQRCode> found = new ArrayList<>();
        BmobQuery<MergeQRCode> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", userId);
        query.findObjects(app, new FindListener<MergeQRCode>() {
            @Override
            public void onSuccess(List<MergeQRCode> list) {
                found.addAll(list);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        idle();
        return found;
    }

    /**
     * Fires a toolbar action directly, as if it were chosen from the menu.
     */
    private boolean menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void scanTakesOnlyEachServicesLink() {
        // Each pass scans the matching service's link, then checks that the scanner was launched
        // and that the preview decodes to that link.
        for (int i = 0; i < 3; i++) {
            Intent request = press(SCAN[i], scanned(LINKS[i]));
            assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
            assertEquals(LINKS[i], decode(view(PREVIEW[i])));
        }
        // A Weibo link sent to the QQ slot is refused with a toast, and the preview holds no
        // readable code.
        press(R.id.imgBtn_qq, scanned(WEIBO));
        assertEquals("请扫描QQ或者QQ群的二维码！", toast());
        assertNull(decode(view(R.id.iv_qq)));
    }

    @Test
    public void pickedImagesAreReadForTheirService() {
        for (int i = 0; i < 3; i++) {
            // Gallery answers are plain QR images without a logo, saved to the cache folder and
            // returned as file Uris.
            Intent request = press(PICK[i], picked(QRCodeManage.createQRImage(LINKS[i], null)));
            assertEquals(Intent.ACTION_PICK, request.getAction());
            assertEquals(LINKS[i], decode(view(PREVIEW[i])));
        }
        press(R.id.btn_weibo, picked(QRCodeManage.createQRImage(QQ, null)));
        assertEquals("请选择微博的二维码！", toast());
        assertNull(decode(view(R.id.iv_weibo)));

        // The launcher icon holds no QR code, so it is refused and the QQ preview keeps its
        // earlier code.
        press(R.id.btn_qq, picked(MyApplication.myAppICON));
        assertEquals("请选择正确的二维码图片！", toast());
        assertEquals(QQ, decode(view(R.id.iv_qq)));
    }

    @Test
    public void logoIsTheSquareOfAPhotoOrAPickedImage() {
        // The camera result comes back as a "data" bitmap extra; 80 by 60 is cropped to its
        // centred 60 by 60 square.
        Intent request = press(R.id.imgBtn_logo, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap logo = ((BitmapDrawable) view(R.id.iv_logo).getDrawable()).getBitmap();
        assertEquals(60, logo.getWidth());
        assertEquals(60, logo.getHeight());

        // A 30 by 50 gallery image crops to 30 by 30.
        press(R.id.btn_logo, picked(Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888)));
        logo = ((BitmapDrawable) view(R.id.iv_logo).getDrawable()).getBitmap();
        assertEquals(30, logo.getWidth());
        assertEquals(30, logo.getHeight());
    }

    @Test
    public void mergeNeedsEachTickedCodeAndTwoCodes() {
        // A ticked service with no code blocks the merge with a message that names it.
        tick(R.id.chBox_qq);
        merge();
        assertEquals("请先选择或者扫描QQ二维码或去掉复选框", toast());
        press(R.id.imgBtn_qq, scanned(QQ));
        merge();
        // One code is not enough: two are the minimum, and nothing is saved.
        assertEquals("至少选择两个二维码。", toast());
        assertTrue(records(null).isEmpty());
    }

    @Test
    public void mergeSavesTheTickedCodesAndLongPressSavesOrSharesTheCode() throws Exception {
        for (int i = 0; i < 3; i++) {
            press(SCAN[i], scanned(LINKS[i]));
        }
        // WeChat was scanned but not ticked, so the saved JSON holds "" for it; the unticked logo
        // leaves the record without a logo.
        tick(R.id.chBox_qq, R.id.chBox_weibo);
        merge();

        MergeQRCode record = records(null).get(0);
        JSONObject data = new JSONObject(record.getData());
        assertEquals(QQ, data.getString("qq"));
        assertEquals("", data.getString("weixin"));
        assertEquals(WEIBO, data.getString("weibo"));
        assertNull(record.getLogo());
        // The shown code encodes a fixed link plus the new record's objectId, the same text
        // QRCodeContentActivity rebuilds.
        assertEquals("http://qrlink.example?flag=" + record.getObjectId(), decode(view(R.id.iv_QRCode)));
        assertTrue(view(R.id.iv_QRCode).isLongClickable());

        // Context item Menu.FIRST saves the code as <objectId>.png in the app's save folder;
        // Menu.FIRST + 1 shares that same file, which the chooser wraps in EXTRA_INTENT.
        activity.onContextItemSelected(new RoboMenuItem(Menu.FIRST));
        File saved = new File(MyApplication.SAVE_MERGEQRCODE_PATH, record.getObjectId() + ".png");
        assertTrue(saved.exists());
        activity.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void loggedInMergeUploadsTheLogoFirst() throws Exception {
        User user = login("zal", true);
        start();
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        press(R.id.imgBtn_qq, scanned(QQ));
        press(R.id.imgBtn_weixin, scanned(WEIXIN));
        press(R.id.imgBtn_logo, new Intent().putExtra("data", photo));
        tick(R.id.chBox_qq, R.id.chBox_weixin, R.id.chBox_logo);
        merge();

        // The record is found by the user's objectId and already holds a logo whose URL resolves
        // to an existing file.
        MergeQRCode record = records(user.getObjectId()).get(0);
        assertTrue(new File(URI.create(record.getLogo().getUrl())).exists());
        assertEquals("http://qrlink.example?flag=" + record.getObjectId(), decode(view(R.id.iv_QRCode)));
    }

    @Test
    public void logoThatCannotBeCachedEndsTheMergeWithAMessage() throws Exception {
        login("zal", true);
        start();
        // A folder takes the name the logo cache file would use, so writing the logo fails; the
        // merge must end with a toast and close its progress dialog.
        new File(activity.getExternalCacheDir(), "LogoCache.png").mkdirs();
        press(R.id.imgBtn_qq, scanned(QQ));
        press(R.id.imgBtn_weixin, scanned(WEIXIN));
        press(R.id.imgBtn_logo, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        tick(R.id.chBox_qq, R.id.chBox_weixin, R.id.chBox_logo);
        merge();
        assertEquals("Logo保存失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoDroppedByAnUntickedMergeMustBeAddedAgain() {
        press(R.id.imgBtn_qq, scanned(QQ));
        press(R.id.imgBtn_weixin, scanned(WEIXIN));
        press(R.id.imgBtn_logo, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        tick(R.id.chBox_qq, R.id.chBox_weixin);
        // The first merge runs without the logo box; ticking it afterwards is refused with a
        // request to pick a logo again, and only the first merge saved a record.
        merge();
        tick(R.id.chBox_logo);
        merge();
        assertEquals("请先选择Logo图片或去掉复选框", toast());
        assertEquals(1, records(null).size());
    }

    @Test
    public void drawerOpensTheScannerMyCodesShareAndAbout() {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_scanner, 0);
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // While logged out, "my codes" only shows a toast and starts nothing.
        drawer.performIdentifierAction(R.id.nav_manage, 0);
        assertEquals("请先登录。", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        drawer.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://homepage.example"));
        drawer.performIdentifierAction(R.id.nav_send, 0);
        // The about item shows a toast and opens the same homepage that the share text contains.
        assertTrue(toast().startsWith("使用Bmob"));
        assertEquals(Uri.parse("http://homepage.example"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void menuLogsInOrOutSharesAndExits() throws Exception {
        // While logged out, the login item opens LoginActivity.
        menu(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("zal", true);
        start();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        TextView name = (TextView) activity.findViewById(R.id.tv_userName);
        // After login the item reads "注销" (log out) and the header shows the user's name.
        assertEquals("注销", menu.findItem(R.id.action_login).getTitle().toString());
        assertEquals("zal", name.getText().toString());
        // Pressing it again logs out in place without starting a screen, and the header falls back
        // to "未登录".
        menu(R.id.action_login);
        assertEquals("登录", menu.findItem(R.id.action_login).getTitle().toString());
        assertEquals("未登录", name.getText().toString());
        assertNull(User.getCurrentUser(app, User.class));

        menu(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        menu(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        // The first back press only warns; the second, sent at once, finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
