/*
 * Stand-in for the Bmob cloud SDK's BmobObject, which no registry serves. Each table (one a
 * class, "_User" for the users) is a serialized list in the app's files folder, bmob/<table>,
 * instead of a table in Bmob's cloud. Callbacks are posted to the main thread, as Bmob's are.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;

public class BmobObject implements Serializable {

    /** The code of a failure to read or write the local tables. */
    static final int IO_ERROR = 9015;

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Gives a new object its id and times and stores it in its class's table. */
    public void save(Context context, final SaveListener listener) {
        objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        createdAt = updatedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try {
            List<Object> rows = load(context, table(getClass()));
            rows.add(this);
            store(context, table(getClass()), rows);
            post(listener::onSuccess);
        } catch (IOException e) {
            post(() -> listener.onFailure(IO_ERROR, e.toString()));
        }
    }

    /** Removes the stored object with this object's id. */
    public void delete(Context context, final DeleteListener listener) {
        try {
            List<Object> rows = load(context, table(getClass()));
            rows.removeIf(row -> objectId.equals(((BmobObject) row).objectId));
            store(context, table(getClass()), rows);
            post(listener::onSuccess);
        } catch (IOException e) {
            post(() -> listener.onFailure(IO_ERROR, e.toString()));
        }
    }

    static String table(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    static File file(Context context, String name) {
        File dir = new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
        return new File(dir, name);
    }

    @SuppressWarnings("unchecked")
    static List<Object> load(Context context, String table) throws IOException {
        File file = file(context, table);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<Object>) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    static void store(Context context, String table, List<Object> rows) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, table)))) {
            out.writeObject(new ArrayList<>(rows));
        }
    }

    /** The value of the named field, declared in the object's class or one it extends. */
    static Object field(Object row, String name) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
