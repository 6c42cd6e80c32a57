package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import f.b.e.v.a.a;
import f.b.e.v.a.b;

import java.util.ArrayList;

public class ScannerActivity extends Activity {

    /**
     * A non-null result with a value returns it as "resultString" with RESULT_OK. Any other case,
     * including a null result, finishes with RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        b scanResult = a.h(requestCode, resultCode, intent);

        if (scanResult != null) {
            // handle scan result
            if(scanResult.a()!=null)
            {
                String res = scanResult.a();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("resultString",res);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                return;
            }
        }
        else {
            // Only results that produced no object here are passed up to the base Activity.
            super.onActivityResult(requestCode, resultCode, intent);
        }

        setResult(Activity.RESULT_CANCELED);
        finish();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> formats = new ArrayList<String>();
        // The "type" extra chooses the list of barcode formats. An unknown or missing type leaves
        // the list empty and keeps the default title.
        String type = getIntent().getExtras().getString("type");
        String title = "Scan a barcode";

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
            title = "Scan a barcode";
        }

        // Setup runs in onCreate; the result arrives later in onActivityResult, which closes this
        // activity.
        a integrator = new a(ScannerActivity.this);
        integrator.m(formats);
        integrator.o(title);
        integrator.l(0);
        integrator.k(false);
        integrator.j(true);
        integrator.n(true);
        integrator.f();


    }

}
