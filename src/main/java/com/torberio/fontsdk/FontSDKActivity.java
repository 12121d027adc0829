/*
 * Turns the font manager's activity result into a call on the OnResult set here.
 */
package com.torberio.fontsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity that starts the font manager; its answer, the "result" extra, goes to the OnResult
 * set here.
 */
public class FontSDKActivity extends Activity {

    private FontCenter.OnResult result;

    public void setResult(FontCenter.OnResult result) {
        this.result = result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no OnResult was set, the answer is dropped.
        if (result == null) {
            return;
        }
        String answer = data == null ? null : data.getStringExtra("result");
        // Success needs both RESULT_OK and a result string; anything else fails with that string
        // or with "canceled", as for a back press with no data. requestCode is not checked.
        if (resultCode == RESULT_OK && answer != null) {
            result.onSuccess(answer);
        } else {
            result.onFailure(answer == null ? "canceled" : answer);
        }
    }
}
