/*
 * Fills two process-wide statics in onCreate, before any activity runs: the folder where merged
 * codes are saved and shared, and the launcher icon as a bitmap. Activities read these fields
 * directly, so they hold nothing until the application has been created. It also offers a
 * plain-text app recommendation through a chooser.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import xyz.zalnoza.mergeqrcode.R;

public class MyApplication extends Application {

    //合成的二维码保存、分享的目录
    public static String SAVE_MERGEQRCODE_PATH;
    //应用图标，添加的二维码预览时作为Logo
    public static Bitmap myAppICON;

    @Override
    public void onCreate() {
        super.onCreate();
        SAVE_MERGEQRCODE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MergeQRCode";
        myAppICON = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }

    //分享应用
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款把QQ、微信、微博二维码合成一个的应用：多码合一，下载地址：http://homepage.example");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
