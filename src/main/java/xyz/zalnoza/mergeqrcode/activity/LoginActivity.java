/*
 * Collects an email and password, checks them locally with RegisterActivity's rules, and then logs
 * in through Bmob with the SHA-1 of the password, so registration must hash the same way. A login
 * counts only once the account's email is verified; otherwise the session is logged out again and
 * the screen stays open. On success it returns RESULT_OK to whoever started it and finishes. Its
 * register button starts RegisterActivity for a result, and a reminder toast appears only when
 * that screen reports a finished registration.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.object.User;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult tell the registration result apart from any other
     * result.
     */
    private static final int REGISTER_CODE = 1;

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REGISTER_CODE);
            }
        });
    }

    /**
     * Old errors are cleared first, so a corrected field loses its message. The password is
     * checked before the email, and the email branch overwrites focusView, so when both fields are
     * bad both show errors but focus lands on the email field. Any local error returns here
     * without a network call.
     */
    private void attemptLogin() {
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        } else if (!RegisterActivity.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!RegisterActivity.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        User user = new User();
        user.setUsername(email);
        // The hash, not the typed text, is sent as the password; test accounts are created with
        // the same hash, so the two must stay in step.
        user.setPassword(RegisterActivity.sha1(password));
        user.login(this, new SaveListener() {
            @Override
            public void onSuccess() {
                User current = BmobUser.getCurrentUser(LoginActivity.this, User.class);
                if (current != null && current.getEmailVerified()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    //邮箱未验证，视为未登录
                    BmobUser.logOut(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, "请先到邮箱中验证后再登录。", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Failure code 101 puts the credentials message on the password field; every other
                // failure code is shown as a network toast.
                if (101 == i) {
                    mPasswordView.setError("账号或密码错误！");
                    mPasswordView.requestFocus();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败，请检查网络。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity must set RESULT_OK and a true "register" extra for the reminder to
        // appear.
        if (requestCode == REGISTER_CODE && resultCode == RESULT_OK && data.getBooleanExtra("register", false)) {
            Toast.makeText(this, "注册成功，请先到邮箱中验证后再登录。", Toast.LENGTH_LONG).show();
        }
    }
}
