/*
 * Collects an email, a nickname and two password fields, validates them locally, and registers a
 * User account through Bmob. attemptRegister runs its checks in a fixed order, marking every
 * failing field. Only when all checks pass does it fill in a default nickname, hash the password
 * with sha1 and call signUp. On success it returns RESULT_OK with a "register" extra to the
 * caller; on failure it maps two server codes to field errors and shows any other in a toast.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.object.User;

public class RegisterActivity extends AppCompatActivity {

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private EditText mPasswordView2;
    private EditText mNickName;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mNickName = (EditText) findViewById(R.id.nickname);

        mPasswordView = (EditText) findViewById(R.id.password);

        mPasswordView2 = (EditText) findViewById(R.id.password2);

        mPasswordView2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Registration starts on the IME action whose id is R.id.login or on IME_NULL;
                // returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIcon(null);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("注册中...");
        mProgressDialog.setCancelable(false);
        // Neither the back key nor a tap outside closes the dialog, so it stays up until signUp
        // reports back or hashing fails.
        mProgressDialog.setCanceledOnTouchOutside(false);

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar)
            supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void attemptRegister() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mPasswordView2.setError(null);
        mNickName.setError(null);

        // Store values at the time of the registration attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String password2 = mPasswordView2.getText().toString();
        String nickname = mNickName.getText().toString();

        // The checks do not stop at the first failure; each later failing check overwrites
        // focusView, so focus lands on the last invalid field in the order nickname, email,
        // password, confirmation.
        boolean cancel = false;
        View focusView = null;

        // Check the nickname length.
        if (nickname.length() > 12) {
            // An empty nickname passes here and is replaced later; only lengths over 12 are
            // rejected.
            mNickName.setError("昵称过长！");
            focusView = mNickName;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check if the password is consistent.
        if (TextUtils.isEmpty(password2)) {
            mPasswordView2.setError(getString(R.string.error_field_required));
            focusView = mPasswordView2;
            cancel = true;
        } else if (!password.equals(password2)) {
            // Reached when password2 is non-empty and differs from password, including when
            // password itself was empty.
            mPasswordView2.setError(getString(R.string.error_verify_password));
            focusView = mPasswordView2;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last form field with an error.
            focusView.requestFocus();
        } else {
            //If nickName is empty, we give it a default value.
            if (TextUtils.isEmpty(nickname)) {
                nickname = email.substring(0, email.indexOf("@"));
                mNickName.setText(nickname);
            }

            // The dialog is shown before hashing, so the hashing-failure branch below must dismiss
            // it as well.
            mProgressDialog.show();

            //The password is hashed using the SHA1 algorithm,
            //and the hashed password is used as the password at the time of Bmob registration.
            password = sha1(password2);

            //If the password is successfully hashed
            //attempts to register.
            if (!TextUtils.isEmpty(password)) {

                // password2 is hashed above, which matches password at this point because the
                // confirmation check passed.
                User bmobUser = new User();
                bmobUser.setEmail(email);
                bmobUser.setUsername(nickname);
                // The account's password is the 40-character uppercase hex digest, not the typed
                // text.
                bmobUser.setPassword(password);
                bmobUser.setIcon(null);
                bmobUser.signUp(this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        mProgressDialog.dismiss();
                        Intent intent = new Intent();
                        // The caller can read the "register" extra to tell that an account was
                        // just created.
                        intent.putExtra("register", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // Field errors are cleared again because the server reports its own
                        // problem, separate from the local checks.
                        mProgressDialog.dismiss();
                        mEmailView.setError(null);
                        mPasswordView.setError(null);
                        mPasswordView2.setError(null);
                        mNickName.setError(null);
                        boolean cancel = false;
                        View focusView = null;
                        // 202 is shown on the nickname field (the nickname was sent as the
                        // username) and 203 on the email field; any other code goes to a toast
                        // with the server's message.
                        if (202 == i) {
                            mNickName.setError("昵称已存在！");
                            focusView = mNickName;
                            cancel = true;
                        } else if (203 == i) {
                            mEmailView.setError("邮箱已被注册！");
                            focusView = mEmailView;
                            cancel = true;
                        } else {
                            Toast.makeText(RegisterActivity.this, "注册失败：" + s, Toast.LENGTH_SHORT).show();
                        }
                        if (cancel) {
                            focusView.requestFocus();
                        }
                        Log.d("RegisterActivity", "注册错误信息为：" + i + "---" + s);
                    }
                });
            } else {
                // sha1 returns "" only when SHA-1 or UTF-8 is unavailable, so this branch handles
                // that internal failure.
                mProgressDialog.dismiss();
                Log.d("RegisterActivity", "加密出错");
                Toast.makeText(this, "内部错误！！", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Verify the email address entered by the user.
     */
    static boolean isEmailValid(String email) {
        return email.indexOf("@") > 1 && email.indexOf("@") < email.length() - 3;
    }

    /**
     * Verify the password entered by the user.
     */
    static boolean isPasswordValid(String password) {
        // The length must be strictly more than 6, so a password needs at least 7 characters.
        return password.length() > 6;
    }

    /**
     * SHA-1 hash method.
     *
     * @param pwd The text to hash.
     * @return Uppercase hex digest, or an empty string on failure.
     */
    static String sha1(String pwd) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(pwd.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0..255, so -1 becomes 255 ("ff") instead of a
                // negative value.
                int temp = b & 0xFF;
                // Values below 16 get a leading zero, so 10 becomes "0a"; each byte yields exactly
                // two digits, and the 20-byte digest yields 40.
                if (temp < 0x10) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(temp));
            }
            // Uppercasing turns "0a" into "0A".
            result = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The stack trace is printed and result stays "", which attemptRegister treats as a
            // hashing failure.
            e.printStackTrace();
        }
        return result;
    }

}
