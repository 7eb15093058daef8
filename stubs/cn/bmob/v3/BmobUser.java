/*
 * Stand-in for the Bmob cloud SDK's BmobUser, which no registry serves: accounts live in the
 * local "_User" table that BmobObject keeps, and the logged-in user's id in the file
 * bmob/currentUser, so a login lasts across screens and restarts. No mail is sent: an account's
 * email stays unverified until clickVerifyLink is called, which stands for the user opening the
 * link of Bmob's verification mail; only tests and runs call it, never the app.
 */
package cn.bmob.v3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {

    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    /** Fails with 202 when the username is taken and 203 when the email is. */
    public void signUp(Context context, final SaveListener listener) {
        try {
            for (Object row : load(context, "_User")) {
                BmobUser user = (BmobUser) row;
                final int code = username.equals(user.username) ? 202 : email != null && email.equals(user.email) ? 203 : 0;
                if (code != 0) {
                    post(() -> listener.onFailure(code, (code == 202 ? "username '" + username : "email '" + email) + "' already taken."));
                    return;
                }
            }
        } catch (IOException e) {
            post(() -> listener.onFailure(IO_ERROR, e.toString()));
            return;
        }
        emailVerified = false;
        save(context, listener);
    }

    /** The username set here may be the account's username or its email; fails with 101. */
    public void login(Context context, final SaveListener listener) {
        try {
            for (Object row : load(context, "_User")) {
                BmobUser user = (BmobUser) row;
                if ((username.equals(user.username) || username.equals(user.email)) && password.equals(user.password)) {
                    Files.write(file(context, "currentUser").toPath(), user.getObjectId().getBytes(StandardCharsets.UTF_8));
                    post(listener::onSuccess);
                    return;
                }
            }
            post(() -> listener.onFailure(101, "username or password incorrect."));
        } catch (IOException e) {
            post(() -> listener.onFailure(IO_ERROR, e.toString()));
        }
    }

    /** The logged-in user as stored now, or null. */
    public static <T> T getCurrentUser(Context context, Class<T> type) {
        File current = file(context, "currentUser");
        try {
            if (current.exists()) {
                String id = new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8);
                for (Object row : load(context, "_User")) {
                    if (id.equals(((BmobUser) row).getObjectId())) {
                        return type.cast(row);
                    }
                }
            }
        } catch (IOException e) {
            // read as logged out
        }
        return null;
    }

    public static void logOut(Context context) {
        file(context, "currentUser").delete();
    }

    /** Not Bmob's: marks the account of this email verified, as the verification mail's link does. */
    public static void clickVerifyLink(Context context, String email) throws IOException {
        List<Object> rows = load(context, "_User");
        for (Object row : rows) {
            if (email.equals(((BmobUser) row).email)) {
                ((BmobUser) row).emailVerified = true;
            }
        }
        store(context, "_User", rows);
    }
}
