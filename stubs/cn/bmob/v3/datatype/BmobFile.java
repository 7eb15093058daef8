/*
 * Stand-in for the Bmob cloud SDK's BmobFile, which no registry serves: its url is that of the
 * copy that BmobProFile keeps in the app's files folder, not of Bmob's file server.
 */
package cn.bmob.v3.datatype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.Serializable;
import java.net.URI;

public class BmobFile implements Serializable {

    private final String url;

    public BmobFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Shows the stored image in the view, scaled to width x height. */
    public void loadImageThumbnail(Context context, ImageView view, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(URI.create(url).getPath());
        if (bitmap != null) {
            view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
    }
}
