/*
 * Opens the system content picker and decodes the chosen picture into a bitmap. It passes the
 * bitmap to QRCodeManager.decode and shows what comes back. Only a found code sets a result. If no
 * code is ever found, the caller receives the activity's default result, RESULT_CANCELED.
 */
package cn.altalor.rce.kit.qrcode.barcodescanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.qrcode.IntentIntegrator;
import cn.altalor.rce.kit.qrcode.qrcodemanager.QRCodeManager;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scan screen: reads the QR code in a picture the user chooses and shows its text. The text is
 * also the screen's result, in IntentIntegrator.SCAN_RESULT with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity {

    private static final int REQUEST_PICTURE = 1;

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_capture);
        resultView = findViewById(R.id.rce_capture_result);
        findViewById(R.id.rce_capture_pick).setOnClickListener(v -> pickPicture());
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_scan_title);
        actionBar.setOptionVisible(View.GONE);
    }

    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (Utils.checkIntent(this, intent)) {
            startActivityForResult(intent, REQUEST_PICTURE);
        } else {
            Toast.makeText(this, R.string.rce_scan_no_picker, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, a cancelled pick or a result without a content uri are
        // ignored, and the view keeps its previous text.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        // try-with-resources closes the stream on every path. decodeStream returns null for data
        // that is not an image, which leaves text null just like a failed read.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null) {
                text = QRCodeManager.decode(picture);
            }
        } catch (IOException e) {
            text = null;
        }
        if (text == null) {
            resultView.setText(R.string.rce_scan_no_code);
        } else {
            resultView.setText(text);
            // A later picture without a code does not clear this result, so the last code found
            // stays the screen's answer.
            setResult(RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, text));
        }
    }
}
