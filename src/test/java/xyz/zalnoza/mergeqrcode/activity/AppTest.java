package xyz.zalnoza.mergeqrcode.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;
import xyz.zalnoza.mergeqrcode.object.User;

/** What the app's tests share: the other apps' answers, the codes on screen, a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Links in the form each service's code carries. MergeActivity refuses a link scanned for a
     * different service.
     */
    static final String QQ = "http://qm.qq.com/cgi-bin/qm/qr?k=abc";
    static final String WEIXIN = "http://weixin.qq.com/r/abc";
    static final String WEIBO = "http://weibo.cn/qr/userinfo?uid=123";

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails the test on any Bmob error instead of letting it pass silently.
     */
    final SaveListener mustSucceed = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
            throw new AssertionError(code + " " + msg);
        }
    };

    /**
     * Runs everything queued on the main looper. Tests call it after each click or Bmob call so
     * that listeners have run before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers what the activity started last, as that app would, and gives its Intent. */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        // Takes the started Intent off the queue, so a second call sees the next one or null.
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
        return request;
    }

    static Intent scanned(String text) {
        // The scanner answers with its text under "result".
        return new Intent().putExtra("result", text);
    }

    /** The gallery's answer: a file Uri of the image. */
    Intent picked(Bitmap image) {
        // A fresh nanoTime name for every pick keeps earlier images in the cache from being
        // overwritten.
        String path = QRCodeManage.saveBitmapToPath(image, app.getCacheDir().getPath(), System.nanoTime() + ".png");
        return new Intent().setData(Uri.fromFile(new File(path)));
    }

    /** The text of the QR code that the view shows, or null. */
    String decode(View view) {
        // Goes through a PNG file because parseQRcodeBitmap reads only from a path.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        Result result = QRCodeManage.parseQRcodeBitmap(
                QRCodeManage.saveBitmapToPath(bitmap, app.getCacheDir().getPath(), "shown.png"));
        return result == null ? null : result.getText();
    }

    /** An account registered through the Bmob stand-in, verified when asked, and logged in. */
    User login(String name, boolean verified) throws IOException {
        User user = new User();
        user.setUsername(name);
        user.setEmail(name + "@example.com");
        // Stores the hash of "password", which AccountTest then types into the login form.
        user.setPassword(RegisterActivity.sha1("password"));
        user.signUp(app, mustSucceed);
        idle();
        if (verified) {
            BmobUser.clickVerifyLink(app, user.getEmail());
        }
        // Logs in through the SDK rather than LoginActivity, so the user becomes current even when
        // unverified.
        user.login(app, mustSucceed);
        idle();
        return User.getCurrentUser(app, User.class);
    }
}
