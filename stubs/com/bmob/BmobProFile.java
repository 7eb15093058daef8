/*
 * Stand-in for the Bmob SDK's file uploader, which no registry serves: upload keeps a copy of
 * the file in the app's files folder, bmob/files, instead of sending it to Bmob's file server.
 */
package com.bmob;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.UploadListener;

public class BmobProFile {

    private final Context context;

    private BmobProFile(Context context) {
        this.context = context;
    }

    public static BmobProFile getInstance(Context context) {
        return new BmobProFile(context.getApplicationContext());
    }

    public void upload(String path, final UploadListener listener) {
        File dir = new File(context.getFilesDir(), "bmob/files");
        dir.mkdirs();
        final String fileName = UUID.randomUUID().toString().replace("-", "") + "_" + new File(path).getName();
        File copy = new File(dir, fileName);
        try {
            Files.copy(new File(path).toPath(), copy.toPath());
        } catch (IOException e) {
            BmobObject.post(() -> listener.onError(9015, e.toString()));
            return;
        }
        final String url = copy.toURI().toString();
        BmobObject.post(() -> {
            listener.onProgress(100);
            listener.onSuccess(fileName, url, new BmobFile(url));
        });
    }
}
