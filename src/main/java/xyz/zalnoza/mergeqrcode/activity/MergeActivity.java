/*
 * Builds one combined QR code from up to three scanned or picked QR codes (the qq, weixin and
 * weibo slots) plus an optional logo, and lets the user save or share it. Each slot is filled in
 * onActivityResult, which stores the decoded text in mQRCodeData and sets the matching is* flag.
 * On the button press, mergeQRcode runs checkData, writes the checked slots into a JSON string on
 * a MergeQRCode record, and may first upload the logo file through BmobProFile. uploadDataToBmob
 * then saves the record, and only on success renders the final QR code from a link that carries
 * the new objectId. mUser is kept only for a user whose email is verified, and it decides the logo
 * upload, the record owner and access to the saved-code list.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;
import xyz.zalnoza.mergeqrcode.object.QRCodeData;
import xyz.zalnoza.mergeqrcode.object.User;

/**
 * Besides being the screen, the activity is the drawer's item listener; initView registers it on
 * the NavigationView.
 */
public class MergeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for LoginActivity. It must differ from QRCodeData's image request and type
     * codes handled in onActivityResult.
     */
    private static final int LOGIN_CODE = 111;

    //MenuItem
    private MenuItem mMenuLogin = null;

    //是否已添加二维码/Logo的标志
    private boolean isqq = false, isweixin = false, isweibo = false, islogo = false;
    //checkBox
    private CheckBox chBox_qq, chBox_weixin, chBox_weibo, chBox_logo;
    //四个二维码对应的控件
    private ImageView iv_qq, iv_weixin, iv_weibo, iv_logo, iv_QRCode;
    //加载框
    private ProgressDialog mProgressDialog;
    //Navigation的三个控件
    private ImageView iv_userIcon;
    /**
     * Header widgets inside the navigation drawer, found in initView and filled by initUserView.
     */
    private TextView tv_username, tv_email;
    //数据
    private QRCodeData mQRCodeData = null;
    //合成的二维码
    private MergeQRCode mMergeQRCode = null;
    //Logo与合成的二维码图片
    private Bitmap logoBitmap = null, QRCodeBitmap = null;
    //扫描、选图、网页Intent
    private Intent scanIntent, choosePhotoIntent, webIntent;
    /**
     * Null both when nobody is signed in and when the signed-in user has not verified their email.
     * onCreate and the LOGIN_CODE result enforce this rule.
     */
    private User mUser = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show the toast instead of finishing.
     */
    private long backClickTime = 0;
    //按钮点击事件
    View.OnClickListener myBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // btn_* buttons open the gallery with a *_PHOTO_REQUEST code and imgBtn_* buttons open
            // the scanner with a *_CODE code. The logo button opens the camera instead.
            // onActivityResult tells the results apart only by these request codes, so all of them
            // must be distinct.
            switch (v.getId()) {
                case R.id.btn_qq:
                    startActivityForResult(choosePhotoIntent, QRCodeData.QQ_PHOTO_REQUEST);
                    break;
                case R.id.imgBtn_qq:
                    startActivityForResult(scanIntent, QRCodeData.QQ_CODE);
                    break;
                case R.id.btn_weixin:
                    startActivityForResult(choosePhotoIntent, QRCodeData.WEIXIN_PHOTO_REQUEST);
                    break;
                case R.id.imgBtn_weixin:
                    startActivityForResult(scanIntent, QRCodeData.WEIXIN_CODE);
                    break;
                case R.id.btn_weibo:
                    startActivityForResult(choosePhotoIntent, QRCodeData.WEIBO_PHOTO_REQUEST);
                    break;
                case R.id.imgBtn_weibo:
                    startActivityForResult(scanIntent, QRCodeData.WEIBO_CODE);
                    break;
                case R.id.btn_logo:
                    startActivityForResult(choosePhotoIntent, QRCodeData.LOGO_PHOTO_REQUEST);
                    break;
                case R.id.imgBtn_logo:
                    // No output URI is given, so the camera returns a small bitmap in the "data"
                    // extra, which the LOGO_CODE case reads.
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, QRCodeData.LOGO_CODE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);

        // Every slot starts as an empty string, so the getters give "" rather than null before
        // anything is scanned.
        mQRCodeData = new QRCodeData("", "", "");
        mUser = User.getCurrentUser(this, User.class);
        // In effect, a user who is signed in but unverified is dropped to null; a verified user is
        // kept.
        if (!(mUser != null && mUser.getEmailVerified())) {
            if (mUser != null) {
                //如果登录了，但是没有验证邮箱，视为未登录
                mUser = null;
            }
        }
        // Must run after mUser is settled, because initView ends with initUserView, which reads
        // it.
        initView();
    }

    /**
     * Refreshes the drawer header and the login menu title from mUser. mMenuLogin can still be
     * null here on first launch because onCreateOptionsMenu runs after onCreate, so it is guarded;
     * onCreateOptionsMenu applies the title itself.
     */
    private void initUserView() {
        if (mUser != null) {
            //初始化Navigation的内容
            tv_email.setText(mUser.getEmail());
            tv_username.setText(mUser.getUsername());
            if (mUser.getIcon() != null) {
                // Loads a 96x96 thumbnail of the user's icon file into the header image.
                mUser.getIcon().loadImageThumbnail(this, iv_userIcon, 96, 96);
            } else {
                iv_userIcon.setImageResource(R.drawable.ic_qr_droid);
            }
            if (mMenuLogin != null) {
                mMenuLogin.setTitle("注销");
            }
        } else {
            tv_email.setText("点击头像进行登录");
            tv_username.setText("未登录");
            iv_userIcon.setImageResource(R.drawable.ic_qr_droid);
            //登录按钮
            iv_userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login result returns under LOGIN_CODE and is handled in
                    // onActivityResult.
                    startActivityForResult(new Intent(MergeActivity.this, LoginActivity.class), LOGIN_CODE);
                }
            });
            if (mMenuLogin != null) {
                mMenuLogin.setTitle("登录");
            }
        }
    }

    //初始化布局文件
    private void initView() {
        //扫描intent
        scanIntent = new Intent(this, CaptureActivity.class);
        //相册选取图片intent
        choosePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        choosePhotoIntent.setType("image/*");
        //网页Intent
        webIntent = new Intent(Intent.ACTION_VIEW);
        // Opened from the nav_send drawer item.
        webIntent.setData(Uri.parse("http://homepage.example"));
        //工具栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar is what lets onCreateOptionsMenu inflate into
        // it.
        setSupportActionBar(toolbar);
        //生成二维码按钮事件
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button is the only trigger for a merge.
                mergeQRcode();
            }
        });
        //加载框
        mProgressDialog = new ProgressDialog(this);
        // The spinner cannot be cancelled by the user. Every path in mergeQRcode and
        // uploadDataToBmob that shows it also dismisses it on success or failure, so the screen is
        // never left blocked.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIcon(null);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("生成中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        //Navigation控件
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //五个ImageView
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_QRCode = (ImageView) findViewById(R.id.iv_QRCode);
        //Navigation里的三个控件
        View view = navigationView.getHeaderView(0);
        iv_userIcon = (ImageView) view.findViewById(R.id.iv_userIcon);
        tv_username = (TextView) view.findViewById(R.id.tv_userName);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        //设置按钮事件
        //从相册取 Bitmap
        findViewById(R.id.btn_qq).setOnClickListener(myBtnClick);
        findViewById(R.id.btn_weixin).setOnClickListener(myBtnClick);
        findViewById(R.id.btn_weibo).setOnClickListener(myBtnClick);
        findViewById(R.id.btn_logo).setOnClickListener(myBtnClick);
        //扫描二维码
        findViewById(R.id.imgBtn_qq).setOnClickListener(myBtnClick);
        findViewById(R.id.imgBtn_weixin).setOnClickListener(myBtnClick);
        findViewById(R.id.imgBtn_weibo).setOnClickListener(myBtnClick);
        //拍摄logo
        findViewById(R.id.imgBtn_logo).setOnClickListener(myBtnClick);
        //四个checkBox
        chBox_qq = (CheckBox) findViewById(R.id.chBox_qq);
        chBox_weixin = (CheckBox) findViewById(R.id.chBox_weixin);
        chBox_weibo = (CheckBox) findViewById(R.id.chBox_weibo);
        chBox_logo = (CheckBox) findViewById(R.id.chBox_logo);
        //设置Navigation的头像
        initUserView();
    }

    //合并二维码
    private void mergeQRcode() {
        //初始化
        mMergeQRCode = new MergeQRCode();
        ///是否满足条件
        if (checkData()) {
            // All three keys are always written, and unchecked slots get "". With only qq and
            // weibo checked, the data is {"weibo":<weibo text>,"qq":<qq text>,"weixin":""}.
            JSONObject jsonObjectData = new JSONObject();
            try {
                //检测勾选的状态 给对应的二维码数据赋值
                if (chBox_weibo.isChecked()) {
                    jsonObjectData.put("weibo", mQRCodeData.getWeibo());
                } else {
                    jsonObjectData.put("weibo", "");
                }
                if (chBox_qq.isChecked()) {
                    jsonObjectData.put("qq", mQRCodeData.getQq());
                } else {
                    jsonObjectData.put("qq", "");
                }
                if (chBox_weixin.isChecked()) {
                    jsonObjectData.put("weixin", mQRCodeData.getWeixin());
                } else {
                    jsonObjectData.put("weixin", "");
                }
                // Logs the exact JSON that will be stored on the record.
                Log.d("data", "data->" + jsonObjectData.toString());
                //放入data
                mMergeQRCode.setData(jsonObjectData.toString());
                //加载框显示
                mProgressDialog.show();
                //if.else分别判断Logo有无勾选和是否有用户登录
                //顺便上传到Bmob后台
                if (islogo && chBox_logo.isChecked()) {
                    if (mUser != null) {
                        //保存Logo缓存得到图片路径
                        String logoPath = QRCodeManage.saveBitmapToPath(logoBitmap, getExternalCacheDir().getAbsolutePath(),
                                "LogoCache.png");
                        // An empty result means the logo could not be written to the cache
                        // directory, so the merge stops here and the spinner is dismissed.
                        if (!TextUtils.isEmpty(logoPath)) {
                            //上传文件
                            BmobProFile.getInstance(MergeActivity.this).upload(logoPath, new UploadListener() {
                                // Runs after the logo file is stored. The record is saved only
                                // now, so its logo field already points at the uploaded file.
                                @Override
                                public void onSuccess(String fileName, String url, BmobFile file) {
                                    // fileName		：文件名
                                    // url			：文件地址
                                    // file			：BmobFile文件类型
                                    Log.i("bmob", "文件上传成功：" + fileName + ",可访问的文件地址：" + file.getUrl());
                                    mMergeQRCode.setLogo(file);
                                    //上传二维码数据
                                    uploadDataToBmob();
                                }

                                @Override
                                public void onProgress(int progress) {
                                    // Upload progress is only logged; the spinner stays
                                    // indeterminate.
                                    Log.i("bmob", "onProgress :" + progress);
                                }

                                @Override
                                public void onError(int statuscode, String errormsg) {
                                    // On upload failure the record is never saved and no code is
                                    // rendered.
                                    Log.i("bmob", "文件上传失败：" + errormsg);
                                    Toast.makeText(MergeActivity.this, "Logo上传失败", Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(MergeActivity.this, "Logo保存失败", Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                        }
                    } else {
                        // Guest path: there is no upload, and the record is saved without a logo.
                        mMergeQRCode.setLogo(null);
                        uploadDataToBmob();
                    }
                } else {
                    // An unchecked logo discards the bitmap and the flag. The rendered code then
                    // has no logo, and the user must add a logo again before the next merge.
                    logoBitmap = null;
                    islogo = false;
                    mMergeQRCode.setLogo(null);
                    uploadDataToBmob();
                }
            } catch (JSONException e) {
                // Any JSON failure aborts the merge and dismisses the spinner that may already be
                // showing.
                e.printStackTrace();
                Toast.makeText(this, "程序异常。", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The ids Menu.FIRST (save) and Menu.FIRST + 1 (share) are matched in
        // onContextItemSelected. This menu is reachable only after uploadDataToBmob registers
        // iv_QRCode.
        menu.add(Menu.NONE, Menu.FIRST, 1, "保存到手机");
        menu.add(Menu.NONE, Menu.FIRST + 1, 2, "分享给好友");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                // Skips silently if no code has been rendered yet or the bitmap was recycled.
                if (QRCodeBitmap != null && !QRCodeBitmap.isRecycled()) {
                    String s = QRCodeManage.saveBitmapToPath(QRCodeBitmap,
                            MyApplication.SAVE_MERGEQRCODE_PATH, iv_QRCode.getTag() + ".png");
                    // The file name is the objectId stored as iv_QRCode's tag, so saving the same
                    // code twice reuses one name.
                    if (s != null) {
                        Toast.makeText(this, "成功保存到\"" + MyApplication.SAVE_MERGEQRCODE_PATH + "\"下", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case Menu.FIRST + 1:
                // Sharing needs a file, so the bitmap is written to the same save folder first and
                // that path is handed to shareMsg.
                if (QRCodeBitmap != null && !QRCodeBitmap.isRecycled()) {
                    //先存到本地，再发送出去
                    String imgPath = QRCodeManage.saveBitmapToPath(QRCodeBitmap,
                            MyApplication.SAVE_MERGEQRCODE_PATH, iv_QRCode.getTag() + ".png");

                    if (imgPath != null) {
                        QRCodeManage.shareMsg(this, "多码合成码", imgPath);
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
        // The item is handled above whatever super returns; its value is passed through unchanged.
        return super.onContextItemSelected(item);
    }

    //上传二维码数据到后台
    private void uploadDataToBmob() {
        //保存数据到当前用户下
        if (mUser != null) {
            // Links the record to the verified user's objectId. Guests save an ownerless record.
            mMergeQRCode.setUserId(mUser.getObjectId());
        } else {
            mMergeQRCode.setUserId(null);
        }
        mMergeQRCode.save(this, new SaveListener() {
            @Override
            public void onSuccess() {
                //获取到objectId生成合成的二维码并显示在界面
                String qrcodeLink = "http://qrlink.example?flag=" + mMergeQRCode.getObjectId();
                // logoBitmap may be null when no logo is used; createQRImage receives it as it is.
                QRCodeBitmap = QRCodeManage.createQRImage(qrcodeLink, logoBitmap);
                //设置图片
                iv_QRCode.setImageBitmap(QRCodeBitmap);
                //记下显示中的二维码的objectId，保存时用作文件名
                iv_QRCode.setTag(mMergeQRCode.getObjectId());
                //注册长按事件
                registerForContextMenu(iv_QRCode);
                //解除加载框
                mProgressDialog.dismiss();
                // The result is shown, tagged and made long-pressable before the user is told it
                // succeeded.
                Toast.makeText(MergeActivity.this, "合成成功，长按可保存或分享二维码。", Toast.LENGTH_SHORT).show();
            }

            //失败
            @Override
            public void onFailure(int i, String s) {
                // On a failed save nothing is rendered, and any previously shown code and its tag
                // stay in place.
                Toast.makeText(MergeActivity.this, "合成失败，请检测网络。", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    //检测是否勾选了二维码，但没有添加二维码
    private boolean checkData() {
        // The checks run in the order qq, weixin, weibo, logo. The first slot that is checked but
        // not filled shows one toast and the method returns false.
        boolean isAllow = false;
        if (chBox_qq.isChecked() && !isqq) {
            Toast.makeText(this, "请先选择或者扫描QQ二维码或去掉复选框", Toast.LENGTH_SHORT).show();
        } else if (chBox_weixin.isChecked() && !isweixin) {
            Toast.makeText(this, "请先选择或者扫描微信二维码或去掉复选框", Toast.LENGTH_SHORT).show();
        } else if (chBox_weibo.isChecked() && !isweibo) {
            Toast.makeText(this, "请先选择或者扫描微博二维码或去掉复选框", Toast.LENGTH_SHORT).show();
        } else if (chBox_logo.isChecked() && !islogo) {
            Toast.makeText(this, "请先选择Logo图片或去掉复选框", Toast.LENGTH_SHORT).show();
        } else {
            //满足条件
            if (mQRCodeData != null && new QRCodeData(chBox_weixin.isChecked() ? mQRCodeData.getWeixin() : "",
                    chBox_qq.isChecked() ? mQRCodeData.getQq() : "",
                    chBox_weibo.isChecked() ? mQRCodeData.getWeibo() : "").isFull()) {
                // Reached only when isFull() accepts a QRCodeData built from the checked slots
                // alone, with unchecked slots blanked to "". Its failure toast asks for at least
                // two codes.
                isAllow = true;
            } else {
                Toast.makeText(this, "至少选择两个二维码。", Toast.LENGTH_SHORT).show();
            }
        }
        return isAllow;
    }

    //各种Intent带回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every case below ignores results that are not RESULT_OK, so a cancelled scan or pick
        // leaves the slot as it was.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case QRCodeData.QQ_CODE://QQ二维码的扫描 requestCode
                if (resultCode == Activity.RESULT_OK) {
                    // CaptureActivity returns the decoded text under the "result" extra.
                    String result = data.getStringExtra("result");
                    // The text must contain QQ_FLAG. Otherwise the slot is blanked and isqq is
                    // cleared, so checkData rejects the qq box while it stays checked.
                    if (result.contains(QRCodeData.QQ_FLAG)) {
                        mQRCodeData.setQq(result);
                        isqq = true;
                        // The preview is a fresh QR code of the same text, drawn with
                        // MyApplication.myAppICON as its logo.
                        iv_qq.setImageBitmap(QRCodeManage.createQRImage(result, MyApplication.myAppICON));
                    } else {
                        mQRCodeData.setQq("");
                        isqq = false;
                        iv_qq.setImageResource(R.mipmap.ic_launcher);
                        Toast.makeText(this, "请扫描QQ或者QQ群的二维码！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case QRCodeData.QQ_PHOTO_REQUEST://QQ二维码的选择
                if (resultCode == Activity.RESULT_OK) {
                    String path = QRCodeManage.getImgPathByIntent(data, MergeActivity.this);
                    // Prints the resolved gallery path to standard output.
                    System.out.println(path);
                    // An empty path means the picked item gave no usable file, and the case ends
                    // without a message.
                    if (!"".equals(path)) {
                        // Decodes the picked image; a null result means no QR code was found in
                        // it.
                        Result result = QRCodeManage.parseQRcodeBitmap(path);
                        //二维码解析
                        if (result != null) {
                            String qrcodeData = result.getText();
                            // Applies the same QQ_FLAG rule as a scan, so scanning and picking
                            // fill the slot in the same way.
                            if (qrcodeData.contains(QRCodeData.QQ_FLAG)) {
                                //保存到mQRCodeData
                                mQRCodeData.setQq(qrcodeData);
                                isqq = true;
                                //合成二维码
                                iv_qq.setImageBitmap(QRCodeManage.createQRImage(qrcodeData, MyApplication.myAppICON));
                            } else {
                                mQRCodeData.setQq("");
                                isqq = false;
                                iv_qq.setImageResource(R.mipmap.ic_launcher);
                                Toast.makeText(this, "请扫描QQ或者QQ群的二维码！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请选择正确的二维码图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case QRCodeData.WEIXIN_CODE://微信二维码的扫描
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // The weixin slot follows the qq rules, with WEIXIN_FLAG as the required
                    // marker.
                    if (result.contains(QRCodeData.WEIXIN_FLAG)) {
                        mQRCodeData.setWeixin(result);
                        isweixin = true;
                        iv_weixin.setImageBitmap(QRCodeManage.createQRImage(result, MyApplication.myAppICON));
                    } else {
                        mQRCodeData.setWeixin("");
                        isweixin = false;
                        iv_weixin.setImageResource(R.mipmap.ic_launcher);
                        Toast.makeText(this, "请扫描微信的二维码！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case QRCodeData.WEIXIN_PHOTO_REQUEST:
                //微信二维码的选择
                if (resultCode == Activity.RESULT_OK) {
                    String path = QRCodeManage.getImgPathByIntent(data, MergeActivity.this);
                    if (!"".equals(path)) {
                        // The gallery path for weixin mirrors the qq pick: decode, check the flag,
                        // then store or blank.
                        Result result = QRCodeManage.parseQRcodeBitmap(path);
                        //二维码解析
                        if (result != null) {
                            String qrcodeData = result.getText();
                            if (qrcodeData.contains(QRCodeData.WEIXIN_FLAG)) {
                                //保存到mQRCodeData
                                mQRCodeData.setWeixin(qrcodeData);
                                isweixin = true;
                                //合成二维码
                                iv_weixin.setImageBitmap(QRCodeManage.createQRImage(qrcodeData, MyApplication.myAppICON));
                            } else {
                                mQRCodeData.setWeixin("");
                                isweixin = false;
                                iv_weixin.setImageResource(R.mipmap.ic_launcher);
                                Toast.makeText(this, "请选择微信的二维码！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请选择正确的二维码图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case QRCodeData.WEIBO_CODE:
                //微博二维码的扫描requestCode
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // The weibo slot follows the same rules, with WEIBO_FLAG as the marker.
                    if (result.contains(QRCodeData.WEIBO_FLAG)) {
                        mQRCodeData.setWeibo(result);
                        isweibo = true;
                        iv_weibo.setImageBitmap(QRCodeManage.createQRImage(result, MyApplication.myAppICON));
                    } else {
                        mQRCodeData.setWeibo("");
                        isweibo = false;
                        iv_weibo.setImageResource(R.mipmap.ic_launcher);
                        Toast.makeText(this, "请扫描微博的二维码！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case QRCodeData.WEIBO_PHOTO_REQUEST:
                //微博二维码的选择
                if (resultCode == Activity.RESULT_OK) {
                    String path = QRCodeManage.getImgPathByIntent(data, MergeActivity.this);
                    if (!"".equals(path)) {
                        // The gallery path for weibo mirrors the qq pick.
                        Result result = QRCodeManage.parseQRcodeBitmap(path);
                        //二维码解析
                        if (result != null) {
                            String qrcodeData = result.getText();
                            if (qrcodeData.contains(QRCodeData.WEIBO_FLAG)) {
                                //保存到mQRCodeData
                                mQRCodeData.setWeibo(qrcodeData);
                                isweibo = true;
                                //合成二维码
                                iv_weibo.setImageBitmap(QRCodeManage.createQRImage(qrcodeData, MyApplication.myAppICON));
                            } else {
                                mQRCodeData.setWeibo("");
                                isweibo = false;
                                iv_weibo.setImageResource(R.mipmap.ic_launcher);
                                Toast.makeText(this, "请选择微博的二维码！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请选择正确的二维码图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case QRCodeData.LOGO_CODE://Logo图片的拍摄
                // Only this case also guards against a null data intent before reading its extras.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //裁剪Logo
                    logoBitmap = QRCodeManage.ImageCrop((Bitmap) data.getExtras().get("data"));
                    islogo = true;
                    iv_logo.setImageBitmap(logoBitmap);
                }
                break;
            case QRCodeData.LOGO_PHOTO_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    String path = QRCodeManage.getImgPathByIntent(data, MergeActivity.this);
                    // TextUtils.isEmpty also skips a null path here, while the QR pick cases
                    // compare only against "".
                    if (!TextUtils.isEmpty(path)) {
                        // The full-size picked image is loaded from the path and cropped the same
                        // way as a camera shot.
                        logoBitmap = QRCodeManage.ImageCrop(QRCodeManage.getBitmapByPath(path));
                        islogo = true;
                        iv_logo.setImageBitmap(logoBitmap);
                    }
                }
                break;
            case LOGIN_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    //初始化Navigation的内容
                    mUser = BmobUser.getCurrentUser(this, User.class);
                    if (mUser != null && mUser.getEmailVerified()) {
                        // The header is refreshed only for a verified user. An unverified login is
                        // dropped and the signed-out header stays.
                        initUserView();
                    } else {
                        if (mUser != null) {
                            //如果登录了，但是没有验证邮箱，视为未登录
                            mUser = null;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press before the exit logic runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Double-press to exit: with backClickTime 0, a press at 10000 ms shows the toast and
            // stores 10000. A press at 11500 (1500 apart) finishes; one at 12500 (2500 apart)
            // shows the toast again.
            if (System.currentTimeMillis() - backClickTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                backClickTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.merge, menu);
        // The reference is kept so initUserView can retitle the item later; the title is set to
        // logout here when a user is already present.
        mMenuLogin = menu.findItem(R.id.action_login);
        if (mUser != null) {
            mMenuLogin.setTitle("注销");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                MyApplication.shareApp(this);
                break;
            case R.id.action_login:
                //登录Activity
                if (item.getTitle().equals("登录")) {
                    startActivityForResult(new Intent(MergeActivity.this, LoginActivity.class), LOGIN_CODE);
                } else {
                    //注销
                    BmobUser.logOut(this);
                    mUser = null;
                    initUserView();
                }
                break;
            case R.id.action_exit:
                finish();
                break;
            default:
                break;
        }

        // Returns true for every id, including ones not matched above.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_scanner) {
            //二维码扫描功能
            startActivity(new Intent(MergeActivity.this, ScanActivity.class));
        } else if (id == R.id.nav_manage) {
            //我的二维码
            if (mUser != null) {
                startActivity(new Intent(MergeActivity.this, QRCodeListActivity.class));
            } else {
                Toast.makeText(this, "请先登录。", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {
            //发送链接功能
            MyApplication.shareApp(MergeActivity.this);
        } else if (id == R.id.nav_send) {
            Toast.makeText(MergeActivity.this, "使用Bmob制作出来的一款工具，还有地方需要改进。谢谢你的使用。", Toast.LENGTH_LONG).show();
            // Shows the message and opens the web intent built in initView.
            startActivity(webIntent);
        }

        // The drawer closes after any item, whether or not it matched.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmaps' pixel memory. The fields are nulled so that the null and isRecycled
        // guards elsewhere see no bitmap.
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        if (QRCodeBitmap != null && !QRCodeBitmap.isRecycled()) {
            QRCodeBitmap.recycle();
            QRCodeBitmap = null;
        }
    }

}
