/*
 * Reads a QR code's text from a picked gallery image or from the ZXing CaptureActivity camera
 * screen, shows it, and offers a context menu to copy it or open it in a browser. Both sources are
 * started with startActivityForResult, and onActivityResult tells them apart by request code. The
 * decoded text is kept in qrcodeContent, which both menu actions read. The menu is registered on
 * the text view only after a non-empty result.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;

public class ScanActivity extends AppCompatActivity {

    /**
     * These intents are built once in onCreate and reused on each click.
     */
    private Intent scanIntent;
    private Intent choosePhotoIntent;
    private Intent webIntent;

    private final static int OPEN_SCAN_CODE = 11;
    private final static int CHOOSE_PHOTO_CODE = 22;

    /**
     * Holds the last decoded text.
     */
    private String qrcodeContent;

    private TextView tv_content;

    private ClipboardManager mClipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar)
            supportActionBar.setDisplayHomeAsUpEnabled(true);

        tv_content = (TextView) findViewById(R.id.tv_content);

        //Create Intent.
        scanIntent = new Intent(ScanActivity.this, CaptureActivity.class);
        choosePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        choosePhotoIntent.setType("image/*");
        //get clipboard
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //Intent used to open the content in a browser.
        webIntent = new Intent(Intent.ACTION_VIEW);
    }

    /**
     * When you click the picture button, choose the image to scan.
     */
    public void choosePhotoClick(View view) {
        // The result arrives in onActivityResult under CHOOSE_PHOTO_CODE.
        startActivityForResult(choosePhotoIntent, CHOOSE_PHOTO_CODE);
    }

    /**
     * When you click the camera button, open the camera to scan.
     */
    public void openCameraClick(View view) {
        startActivityForResult(scanIntent, OPEN_SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_PHOTO_CODE && resultCode == RESULT_OK) {
            // An empty path means no file could be resolved from the returned data, so nothing on
            // screen changes.
            String pathByIntent = QRCodeManage.getImgPathByIntent(data, this);
            System.out.println(pathByIntent);
            if ("".equals(pathByIntent)) {
                return;
            }
            // A null result means no QR code could be decoded from the image; the previous content
            // and menu registration stay as they were.
            Result result = QRCodeManage.parseQRcodeBitmap(pathByIntent);
            if (null == result) {
                Toast.makeText(ScanActivity.this, "请选择正确的二维码图片！",
                        Toast.LENGTH_SHORT).show();
            } else {
                qrcodeContent = result.getText();
                if (!TextUtils.isEmpty(qrcodeContent)) {
                    tv_content.setText(qrcodeContent);
                    Toast.makeText(ScanActivity.this, "扫描成功",
                            Toast.LENGTH_SHORT).show();
                    // The menu is registered only here and unregistered on empty text, so it never
                    // acts on an empty string.
                    registerForContextMenu(tv_content);
                } else {
                    tv_content.setText("");
                    Toast.makeText(ScanActivity.this, "请扫描正确的码！",
                            Toast.LENGTH_SHORT).show();
                    unregisterForContextMenu(tv_content);
                }
            }
        } else if (requestCode == OPEN_SCAN_CODE && resultCode == RESULT_OK) {
            // CaptureActivity hands back the decoded text in the "result" extra.
            qrcodeContent = data.getStringExtra("result");
            if (!TextUtils.isEmpty(qrcodeContent)) {
                tv_content.setText(qrcodeContent);
                Toast.makeText(ScanActivity.this, "扫描成功",
                        Toast.LENGTH_SHORT).show();
                registerForContextMenu(tv_content);
            } else {
                tv_content.setText("");
                Toast.makeText(ScanActivity.this, "请扫描正确的码！",
                        Toast.LENGTH_SHORT).show();
                unregisterForContextMenu(tv_content);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items are in group 1, with item ids 1 (copy) and 2 (open in browser);
        // onContextItemSelected switches on these ids.
        menu.add(1, 1, 1, "复制");
        menu.add(1, 2, 2, "浏览器中打开");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                mClipboardManager.setPrimaryClip(ClipData.newPlainText("QRCodeContent",qrcodeContent));
                Toast.makeText(ScanActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                //Determine if the string is a web address
                if (qrcodeContent.indexOf("http") == 0 || qrcodeContent.indexOf("ftp") == 0) {
                    webIntent.setData(Uri.parse(qrcodeContent));
                } else {
                    // Any other text becomes a search query and is percent-encoded first, so "a
                    // b&c" is sent as "a%20b%26c".
                    webIntent.setData(Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode(qrcodeContent)));
                }
                // webIntent is shared, so each selection overwrites the data set by the one
                // before.
                startActivity(webIntent);
                break;
        }
        // Returns true for any item, marking the selection as handled.
        return true;
    }
}
