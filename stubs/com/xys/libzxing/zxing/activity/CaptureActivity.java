/*
 * Stand-in for libzxing's camera scanner, which no registry serves. There is no camera here, so
 * it finishes at once as a cancelled scan; a real scan ends with RESULT_OK and the decoded text
 * in the "result" extra.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels at once, unlike libzxing's camera scanner.
        setResult(RESULT_CANCELED);
        finish();
    }
}
