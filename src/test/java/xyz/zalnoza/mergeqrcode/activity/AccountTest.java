/*
 * Drives the login and registration screens end to end against the account service set up by
 * AppTest. It covers form checks, signing up, duplicate nickname and email errors, the hash
 * format, logging in from the main screen's avatar, and refusal of wrong passwords and unverified
 * emails. Activities are built with Robolectric, and results are passed between them by hand.
 */
package xyz.zalnoza.mergeqrcode.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.object.User;

public class AccountTest extends AppTest {

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Builds a fresh RegisterActivity on each call, submits it with matching passwords, and idles
     * the main looper so the sign-up callback has run before the caller checks fields.
     */
    private RegisterActivity register(String email, String nickname) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        field(activity, R.id.email).setText(email);
        field(activity, R.id.nickname).setText(nickname);
        field(activity, R.id.password).setText("password");
        field(activity, R.id.password2).setText("password");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        return activity;
    }

    /**
     * The same activity is reused across calls; attemptLogin clears field errors at the start of
     * each attempt.
     */
    private static void logIn(LoginActivity activity, String email, String password) {
        field(activity, R.id.email).setText(email);
        field(activity, R.id.password).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        idle();
    }

    @Test
    public void registerFromTheLoginFormChecksTheFormThenSignsUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // Robolectric records the started intent instead of launching it; the intent is later
        // handed back with receiveResult as if the register screen had returned.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), request.getComponent().getClassName());

        RegisterActivity empty = register("", "");
        assertEquals(app.getString(R.string.error_field_required), field(empty, R.id.email).getError().toString());
        assertFalse(empty.isFinishing());

        // An empty nickname is filled from the part of the email before the at sign, here "zal".
        RegisterActivity done = register("zal@example.com", "");
        assertEquals("zal", field(done, R.id.nickname).getText().toString());
        assertEquals(RESULT_OK, shadowOf(done).getResultCode());
        // The register screen's own result intent is delivered, so the login screen sees its
        // "register" flag and shows the reminder.
        shadowOf(login).receiveResult(request, RESULT_OK, shadowOf(done).getResultIntent());
        assertEquals("注册成功，请先到邮箱中验证后再登录。", toast());
    }

    @Test
    public void registerMapsATakenNicknameAndATakenEmailToTheirFields() {
        // The first call creates the account; each of the next two reuses one of its two values,
        // so only the clashing field gets an error.
        register("zal@example.com", "zal");
        assertEquals("昵称已存在！", field(register("other@example.com", "zal"), R.id.nickname).getError().toString());
        assertEquals("邮箱已被注册！", field(register("zal@example.com", "other"), R.id.email).getError().toString());
    }

    @Test
    public void sha1KeepsTheLeadingZeroOfEachByte() {
        // Pairs such as 08 and 0F in the expected hex show that each byte must print as two
        // digits.
        assertEquals("113CCCF01DEBE49FE49155CDF3E8AC1FED634A8E", RegisterActivity.sha1("password3"));
    }

    @Test
    public void loginFromTheAvatarFillsTheMainScreensHeader() throws IOException {
        // A verified account is created and then logged out, so the main screen shows no user and
        // its avatar opens the login screen.
        login("zal", true);
        BmobUser.logOut(app);
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        merge.findViewById(R.id.iv_userIcon).performClick();
        Intent request = shadowOf(merge).getNextStartedActivity();
        // LoginActivity is built from the exact intent the main screen sent, and the result goes
        // back under that same request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();

        logIn(login, "zal@example.com", "password");
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(merge).receiveResult(request, RESULT_OK, null);
        assertEquals("zal", field(merge, R.id.tv_userName).getText().toString());
        assertEquals("zal@example.com", field(merge, R.id.tv_email).getText().toString());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnUnverifiedEmail() throws IOException {
        // The account is left unverified, so the correct password must still be refused.
        login("zal", false);
        BmobUser.logOut(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "zal@example.com", "wrong password");
        assertEquals("账号或密码错误！", field(login, R.id.password).getError().toString());

        logIn(login, "zal@example.com", "password");
        assertEquals("请先到邮箱中验证后再登录。", toast());
        assertFalse(login.isFinishing());
        assertNull(User.getCurrentUser(app, User.class));
        // The wrong-password error from the first attempt is gone because each attempt clears
        // errors before the network call.
        assertTrue(field(login, R.id.password).getError() == null);
    }
}
