/*
 * Activity that starts a ZXing scan as soon as it is created and relays the outcome to its caller.
 * The type extra chooses the barcode formats and the prompt. The scan runs in
 * CustomScannerActivity, and onActivityResult returns the scanned text under resultString with
 * RESULT_OK, or RESULT_CANCELED when nothing was read. Either way the activity finishes.
 */
package com.cysavex.Acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * Dedicated handler activity for ZXing Scan result
 */
public class ScannerActivity extends Activity {
    /**
     * parseActivityResult returns null for results that are not from the scan. Those go to the
     * superclass first and then still cancel and finish. A parsed result with no contents also
     * cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if ((result != null)) {
            if (result.getContents() != null) {
                String contents = result.getContents();
                Intent i = new Intent();
                i.putExtra("resultString", contents);
                setResult(Activity.RESULT_OK, i);
                finish();
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The starting intent must carry extras, because type and bundle_config are read from
     * getExtras() without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator scan = null;
        ArrayList<String> formats = new ArrayList<>();
        String type = getIntent().getExtras().getString("type");
        String message = "Scan a barcode";
        scan = new IntentIntegrator(ScannerActivity.this);

        // A missing or unknown type falls through to the final else, which leaves the format list
        // empty and uses the default prompt.
        if (type != null && type.equals("barcodescanner-widget")) {
            formats.add("UPC_A");
            formats.add("UPC_E");
            formats.add("EAN_13");
            formats.add("EAN_8");
            formats.add("RSS_14");
            formats.add("CODE_39");
            formats.add("CODE_93");
            formats.add("CODE_128");
            formats.add("ITF");
            message = "Scan a barcode";
        } else if (type != null && type.equals("qrcodescanner-widget")) {
            formats.add("QR_CODE");
            formats.add("DATA_MATRIX");
            formats.add("PDF_417");
            message = "Scan QR Code";
        } else if (type != null && type.equals("barcodescanner-qrcode-scanner-widget")) {
            formats.add("UPC_A");
            formats.add("UPC_E");
            formats.add("EAN_13");
            formats.add("EAN_8");
            formats.add("RSS_14");
            formats.add("CODE_39");
            formats.add("CODE_93");
            formats.add("CODE_128");
            formats.add("ITF");
            formats.add("QR_CODE");
            formats.add("DATA_MATRIX");
            formats.add("PDF_417");
            message = "Scan Barcode/QR Code";
        }else{
            message = "Scan a barcode";
        }
        scan.setDesiredBarcodeFormats(formats);
        scan.setPrompt(message);
        scan.setCameraId(0);
        scan.setBeepEnabled(false);
        scan.setBarcodeImageEnabled(true);
        scan.setOrientationLocked(true);
        // The caller's bundle_config bundle is forwarded unchanged to the capture activity as an
        // extra.
        scan.addExtra("bundle_config", getIntent().getExtras().getBundle("bundle_config"));
        scan.setCaptureActivity(CustomScannerActivity.class);
        // The result comes back through onActivityResult, which finishes this activity on every
        // path.
        scan.initiateScan();
    }
}
