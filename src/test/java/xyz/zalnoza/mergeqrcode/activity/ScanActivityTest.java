/*
 * Checks the scan screen. Its image-pick and scan buttons feed a result back to the activity,
 * which shows the decoded text or a toast. A long press on the text opens a menu that copies it,
 * or opens it as a link or as a web search. A fresh activity is built for each test, since JUnit
 * makes a new test instance per method.
 */
package xyz.zalnoza.mergeqrcode.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;

public class ScanActivityTest extends AppTest {

    private final ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    private final TextView content = (TextView) activity.findViewById(R.id.tv_content);

    /** The layout's buttons: 0 picks an image, 1 scans. */
    private Intent press(int button, Intent answer) {
        ((ViewGroup) content.getParent()).getChildAt(button).performClick();
        // Answers the activity's started request with RESULT_OK and the given data. The request is
        // returned so a caller can check which activity was started.
        return answer(activity, RESULT_OK, answer);
    }

    @Test
    public void aPickedImageOrAScanShowsTheContent() {
        press(0, picked(QRCodeManage.createQRImage("多码合一", null)));
        assertEquals("多码合一", content.getText().toString());
        // The app icon holds no code, so a toast appears instead of new content.
        press(0, picked(MyApplication.myAppICON));
        assertEquals("请选择正确的二维码图片！", toast());

        Intent request = press(1, scanned("http://example.com/a"));
        // The scan button starts libzxing's CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("http://example.com/a", content.getText().toString());
        // An empty scan result raises a toast and blanks the content.
        press(1, scanned(""));
        assertEquals("请扫描正确的码！", toast());
        assertEquals("", content.getText().toString());
    }

    @Test
    public void longPressCopiesOrOpensTheContentInTheBrowser() {
        press(1, scanned("http://example.com/a"));
        assertTrue(content.isLongClickable());
        // Context item 1 copies the content to the clipboard, and item 2 opens it.
        activity.onContextItemSelected(new RoboMenuItem(1));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        assertEquals("http://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.onContextItemSelected(new RoboMenuItem(2));
        assertEquals(Uri.parse("http://example.com/a"), shadowOf(activity).getNextStartedActivity().getData());

        // Text that is not a link, here with a space in it, goes to a Baidu search with the text
        // URI-encoded.
        press(1, scanned("多码 合一"));
        activity.onContextItemSelected(new RoboMenuItem(2));
        assertEquals(Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode("多码 合一")),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
