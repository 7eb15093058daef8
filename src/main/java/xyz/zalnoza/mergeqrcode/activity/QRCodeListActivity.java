/*
 * Lists up to 50 of the signed-in user's merged QR codes, most recently updated first, fetched
 * from Bmob and shown through QRCodeAdapter. onCreate checks the current user, sets up the list
 * and a blocking progress dialog, then calls findQRCode. Tapping a row opens QRCodeContentActivity
 * with that record, and a RESULT_OK return from it runs the query again so the list shows any
 * changes.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.adapter.QRCodeAdapter;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;
import xyz.zalnoza.mergeqrcode.object.User;

public class QRCodeListActivity extends AppCompatActivity {

    private ListView lv_qrcodeList;

    private List<MergeQRCode> mMergeQRCodes;

    private ProgressDialog mProgressDialog;

    private QRCodeAdapter mQRCodeAdapter;

    private User mUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = User.getCurrentUser(this, User.class);
        // The activity closes before setContentView when no user is logged in or the email is
        // unverified, so findQRCode never runs with a null mUser.
        if (null == mUser || !mUser.getEmailVerified()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_qrcode_list);

        lv_qrcodeList = (ListView) findViewById(R.id.lv_qrcodelist);
        // ll_empty shows while no adapter is set or the list is empty, including before the first
        // query returns.
        lv_qrcodeList.setEmptyView(findViewById(R.id.ll_empty));
        //为lv_qrcodeList的每一项设置点击事件
        lv_qrcodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(QRCodeListActivity.this,QRCodeContentActivity.class);
                // position indexes mMergeQRCodes, the same list handed to the adapter in
                // onSuccess, so rows and records stay aligned.
                intent.putExtra("MergeQRCode", mMergeQRCodes.get(position));
                startActivityForResult(intent,111);
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIcon(null);
        mProgressDialog.setMessage("查询中...");
        // The dialog cannot be cancelled, so it blocks input until one of the query callbacks
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);

        findQRCode();

    }

    //查询信息并加载到ListView
    private void findQRCode() {
        mProgressDialog.show();
        BmobQuery<MergeQRCode> query = new BmobQuery<>();
        // Only records whose userId equals this user's object id are returned; the leading "-" in
        // "-updatedAt" sorts in descending order.
        query.addWhereEqualTo("userId", mUser.getObjectId());
        query.setLimit(50);
        query.order("-updatedAt");
        query.findObjects(this, new FindListener<MergeQRCode>() {
            @Override
            public void onSuccess(List<MergeQRCode> list) {
                // Each reload builds a new adapter over the fresh list rather than updating the
                // old one.
                mMergeQRCodes = list;
                mQRCodeAdapter = new QRCodeAdapter(QRCodeListActivity.this, mMergeQRCodes);
                lv_qrcodeList.setAdapter(mQRCodeAdapter);
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(int i, String s) {
                // On failure the previously loaded list, if any, stays on screen.
                Toast.makeText(QRCodeListActivity.this, "加载数据失败，请检查网络连接。", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code used when a row is opened.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            findQRCode();
        }
    }
}
