/*
 * Image helpers built on ZXing and Android bitmaps: they create a QR bitmap with an optional
 * centred logo, read a QR code back from an image file, turn a gallery result into a file path,
 * load large images downsampled, crop to a centred square, save PNGs and share an image. All
 * methods are static and keep no state. Reading chains getBitmapByPath into parseQRcodeBitmap.
 * saveBitmapToPath returns the path that parseQRcodeBitmap and shareMsg take, which is how the
 * tests read back what a view shows.
 */
package xyz.zalnoza.mergeqrcode.manage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class QRCodeManage {

    /**
     * Side in pixels of every generated code; the logo is drawn at a fifth of it.
     */
    private static final int QR_SIZE = 500;
    /**
     * Longest side an image is decoded at; larger images are downsampled by powers of two.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    //生成二维码，logo不为空时画在中间
    public static Bitmap createQRImage(String text, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        //容错率高，中间盖上Logo后仍可识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module, narrower than ZXing's default, so the code fills more of the
        // 500 pixel square.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            // Text that cannot be encoded yields null, so callers get no image instead of an
            // exception.
            return null;
        }
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major layout: the pixel at (x, y) sits at index y*500+x; set modules become
                // black and all others white.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        if (logo != null) {
            // 500 / 5 = 100, so the logo is scaled to 100 by 100 and drawn with its top-left
            // corner at (200, 200), the exact centre.
            int logoSize = QR_SIZE / 5;
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
            new Canvas(bitmap).drawBitmap(scaled, (QR_SIZE - logoSize) / 2, (QR_SIZE - logoSize) / 2, null);
        }
        return bitmap;
    }

    //解析图片中的二维码，没有则返回null
    public static Result parseQRcodeBitmap(String path) {
        Bitmap bitmap = getBitmapByPath(path);
        if (bitmap == null) {
            // An unreadable file gives null here, the same as an image without a code.
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The ARGB pixels are turned into luminance and binarised before decoding.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image, hints);
        } catch (Exception e) {
            //Logo可能被误认成定位图案，按只含二维码的图片再试一次
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                // The same hints map is reused, so the second attempt keeps UTF-8 and TRY_HARDER
                // and adds PURE_BARCODE; failure on both attempts returns null, never an
                // exception.
                return new QRCodeReader().decode(image, hints);
            } catch (Exception pureException) {
                return null;
            }
        }
    }

    //相册返回的图片路径，没有则返回""
    public static String getImgPathByIntent(Intent data, Context context) {
        // A null intent or a result without a Uri gives "", the same as a failed lookup, so
        // callers test for an empty string.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        // Content Uris are resolved through MediaStore's DATA column; no row or a null column
        // leaves the path as "".
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    //按路径读取图片，大图按比例缩小
    public static Bitmap getBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, at 3000 by 2000, 3000/1 and 3000/2 exceed 1024 but 3000/4 = 750 does not,
        // so decoding uses inSampleSize 4, about 750 by 500. Images of 1024 or less keep 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //裁剪出居中的正方形
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, 80 by 60 gives a side of 60 and an origin of (10, 0); a square bitmap comes
        // back whole.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    //保存为PNG，返回文件路径，失败返回null
    public static String saveBitmapToPath(Bitmap bitmap, String folder, String fileName) {
        File dir = new File(folder);
        // Missing parent folders are created; if that does not happen, opening the stream throws
        // and null is returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; try-with-resources closes
            // the stream on both paths.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //分享图片
    public static void shareMsg(Context context, String title, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The image is attached as a file Uri built from the path, so imgPath should name a saved
        // file such as saveBitmapToPath returns.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
        context.startActivity(Intent.createChooser(intent, title));
    }
}
