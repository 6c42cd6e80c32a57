/*
 * Starts ScannerActivity from a fragment or an activity. The widget type goes in the "type" extra,
 * and the matching scanner settings are nested in a bundle.
 */
package app.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cysavex.Acts.ScannerActivity;

public class ScannerLauncher {

    /**
     * The settings sit in a Bundle under "scanner_config", and that Bundle sits under
     * "bundle_config", so the receiving activity must unpack both levels.
     */
    private static Intent buildIntent(String widgetScannerType, Context context) {
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra("type", widgetScannerType);

        ScannerConfig config = ScannerConfigSelector.create(widgetScannerType).selectConfig();

        Bundle bundle = new Bundle();
        bundle.putSerializable("scanner_config", config);
        intent.putExtra("bundle_config", bundle);
        return intent;
    }

    public static void startBarcodeScanner(Fragment frag) {
        startScannerFragment(frag, "barcodescanner-widget");
    }

    public static void startBarcodeQrScannerFromActivity(Activity activity) {
        startScannerActivity(activity, "barcodescanner-qrcode-scanner-widget");
    }

    public static void startBarcodeQrScanner(Fragment frag) {
        startScannerFragment(frag, "barcodescanner-qrcode-scanner-widget");
    }

    public static void startQrScanner(Fragment frag) {
        startScannerFragment(frag, "qrcodescanner-widget");
    }

    public static void startScannerActivity(Activity activity, String widgetType) {
        // Every launch uses request code 111, so a result handler must check for 111. The code
        // alone does not tell which kind of scanner ran.
        activity.startActivityForResult(buildIntent(widgetType, activity), 111);
    }

    public static void startScannerFragment(Fragment frag, String widgetType) {
        // Launching through the fragment sends the result to the fragment's onActivityResult
        // rather than to the host activity's.
        frag.startActivityForResult(buildIntent(widgetType, frag.getContext()), 111);
    }
}
