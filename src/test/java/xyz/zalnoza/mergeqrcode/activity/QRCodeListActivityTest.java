package xyz.zalnoza.mergeqrcode.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;
import xyz.zalnoza.mergeqrcode.object.User;

public class QRCodeListActivityTest extends AppTest {

    /**
     * Stores one record for the given owner, with an empty weibo value next to the QQ and weixin
     * values.
     */
    private MergeQRCode save(String userId) {
        MergeQRCode record = new MergeQRCode();
        record.setData("{\"weibo\":\"\",\"qq\":\"" + QQ + "\",\"weixin\":\"" + WEIXIN + "\"}");
        record.setUserId(userId);
        record.save(app, mustSucceed);
        idle();
        return record;
    }

    /** My codes, opened from the main screen's drawer. */
    private QRCodeListActivity open() {
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        ((NavigationView) merge.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        QRCodeListActivity list = Robolectric.buildActivity(QRCodeListActivity.class,
                shadowOf(merge).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    @Test
    public void anUnverifiedLoginIsClosedOut() throws IOException {
        login("zal", false);
        // With the email still unverified, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(QRCodeListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void listsTheUsersNewestFiftyRecords() throws IOException {
        User user = login("zal", true);
        // Before any record exists, the empty view shows.
        assertEquals(View.VISIBLE, open().findViewById(R.id.ll_empty).getVisibility());

        // This record belongs to another user and must not be listed or counted.
        save("someone else");
        List<MergeQRCode> saved = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            saved.add(save(user.getObjectId()));
        }
        ListView list = (ListView) open().findViewById(R.id.lv_qrcodelist);
        // The user has 51 records and the list holds the newest 50. It shows saved.get(50) down to
        // saved.get(1), so saved.get(0), the oldest, is dropped.
        assertEquals(50, list.getAdapter().getCount());
        // Saves made within one second get equal updatedAt strings. BmobQuery's descending sort
        // still puts the later-stored row first, so this newest-first order holds.
        assertEquals(saved.get(50).getObjectId(), ((MergeQRCode) list.getAdapter().getItem(0)).getObjectId());
        assertEquals(saved.get(1).getObjectId(), ((MergeQRCode) list.getAdapter().getItem(49)).getObjectId());
        TextView date = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_mergeDate);
        // The row shows the updatedAt string unchanged.
        assertEquals(saved.get(50).getUpdatedAt(), date.getText().toString());
    }

    @Test
    public void aRowOpensItsCodeAndDeleteRemovesIt() throws IOException {
        MergeQRCode record = save(login("zal", true).getObjectId());
        QRCodeListActivity list = open();
        ListView rows = (ListView) list.findViewById(R.id.lv_qrcodelist);
        shadowOf(rows).performItemClick(0);
        Intent request = shadowOf(list).getNextStartedActivity();
        QRCodeContentActivity content = Robolectric.buildActivity(QRCodeContentActivity.class, request).setup().get();
        // The content screen's image encodes a link that ends in the record's id.
        assertEquals("http://qrlink.example?flag=" + record.getObjectId(), decode(content.findViewById(R.id.iv_QRCode)));
        // The empty weibo value is left out of the shown text.
        assertEquals("QQ：" + QQ + "\n微信：" + WEIXIN, ((TextView) content.findViewById(R.id.tv_data)).getText().toString());

        content.findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(RESULT_OK, shadowOf(content).getResultCode());
        // The content screen's RESULT_OK is handed back to the list, which then shows no rows.
        shadowOf(list).receiveResult(request, RESULT_OK, null);
        idle();
        assertEquals(0, rows.getAdapter().getCount());
    }
}
