/*
 * Shows one saved merged code that arrives as a serializable "MergeQRCode" extra. It draws a fresh
 * QR image that encodes a fixed link plus the record's objectId, lists the services the record
 * merges, and shows its logo. The delete button removes the record through Bmob and, on success,
 * returns RESULT_OK so the caller can refresh; on failure the screen stays open with a toast.
 */
package xyz.zalnoza.mergeqrcode.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.DeleteListener;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.manage.QRCodeManage;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;

public class QRCodeContentActivity extends AppCompatActivity {

    private MergeQRCode mMergeQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_content);

        // The caller must supply this extra; every line below reads the record.
        mMergeQRCode = (MergeQRCode) getIntent().getSerializableExtra("MergeQRCode");
        //合成的二维码
        ImageView iv_QRCode = (ImageView) findViewById(R.id.iv_QRCode);
        iv_QRCode.setImageBitmap(QRCodeManage.createQRImage(
                "http://qrlink.example?flag=" + mMergeQRCode.getObjectId(), null));
        //合成了哪些二维码
        StringBuilder content = new StringBuilder();
        try {
            JSONObject data = new JSONObject(mMergeQRCode.getData());
            String[][] names = {{"qq", "QQ"}, {"weixin", "微信"}, {"weibo", "微博"}};
            for (String[] name : names) {
                // optString gives "" for a missing key, so absent and empty services are both
                // skipped; e.g. {"qq":"a","weixin":"","weibo":"b"} gives the lines "QQ：a" and
                // "微博：b".
                if (!"".equals(data.optString(name[0]))) {
                    content.append(name[1]).append("：").append(data.optString(name[0])).append("\n");
                }
            }
        } catch (JSONException e) {
            // If the JSON does not parse, the list stays empty and the text view is blank.
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_data)).setText(content.toString().trim());
        if (mMergeQRCode.getLogo() != null) {
            mMergeQRCode.getLogo().loadImageThumbnail(this, (ImageView) findViewById(R.id.iv_logo), 96, 96);
        }

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMergeQRCode.delete(QRCodeContentActivity.this, new DeleteListener() {
                    @Override
                    public void onSuccess() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Toast.makeText(QRCodeContentActivity.this, "删除失败，请检查网络。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
