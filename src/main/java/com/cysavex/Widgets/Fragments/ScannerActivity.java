/*
 * Launches a ZXing scan for its caller and returns the decoded text as its own activity result.
 * onCreate reads the "type" extra to pick the accepted symbologies and the prompt, then starts the
 * scanner. onActivityResult parses the scanner's reply, then finishes with RESULT_OK and the text,
 * or with RESULT_CANCELED.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class ScannerActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // A null result means this request code does not belong to the integrator, so the
        // superclass handles it; the activity still falls through to cancel and finish.
        if (scanResult != null) {
            // handle scan result
            if(scanResult.getContents()!=null)
            {
                String res = scanResult.getContents();
                Intent returnIntent = new Intent();
                // The caller reads the decoded text back under the key "resultString".
                returnIntent.putExtra("resultString",res);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                return;
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // Reached when the scan ended without contents, for example when it was dismissed, or when
        // the result was not from the scanner.
        setResult(Activity.RESULT_CANCELED);
        finish();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> formats = new ArrayList<String>();
        // The launching intent must carry extras; a missing "type" is null and takes the final
        // else branch.
        String type = getIntent().getExtras().getString("type");
        String title = "Scan a barcode";

        // Each known type sets its own format list and prompt, and the combined type takes the
        // union of the barcode and 2D lists.
        if(type != null && type.equals("barcodescanner-widget"))
        {
            formats.add("UPC_A");
            formats.add("UPC_E");
            formats.add("EAN_13");
            formats.add("EAN_8");
            formats.add("RSS_14");
            formats.add("CODE_39");
            formats.add("CODE_93");
            formats.add("CODE_128");
            formats.add("ITF");
            title = "Scan a barcode";
        }
        else if(type != null && type.equals("qrcodescanner-widget"))
        {
            formats.add("QR_CODE");
            formats.add("DATA_MATRIX");
            formats.add("PDF_417");
            title = "Scan QR Code";
        }
        else if(type != null && type.equals("barcodescanner-qrcode-scanner-widget"))
        {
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
            title = "Scan Barcode/QR Code";
        }
        else{
            // An unknown type adds no formats to the list.
            title = "Scan a barcode";
        }

        IntentIntegrator integrator = new IntentIntegrator(ScannerActivity.this);
        integrator.setDesiredBarcodeFormats(formats);
        integrator.setPrompt(title);
        // Camera 0 is requested.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();


    }

}
