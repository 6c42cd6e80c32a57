/*
 * Starts one of two camera screens and turns its result into a saved picture. The intent carries
 * the storage directory, an optional camera side and, for the CameraX screen, a temp file name. On
 * return, the image file is compressed at the configured quality and passed with a timestamp to
 * saveResult; in mode 2, the annotated item goes to handleResult instead.
 */
package app.imagesource;

import android.app.Activity;
import android.content.Intent;

import com.cysavex.camera.ActCameraFoto;
import com.cysavex.camera.ActCameraUsingX;

import app.util.BitmapLoader;
import app.util.CommonUtils;
import app.util.AppHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraAction extends ImageSource {

    /**
     * This is the name the CameraX screen is told to write to, and it is also the fallback source
     * file when the result names no file.
     */
    private String tempFileName = "temp_file_for_capture.png";

    public CameraAction(PickerConfig config){
        super(config);
    }

    @Override
    protected Intent createIntent() {

        Intent intent;
        if (this.config.isUseCameraX()) {
            intent = new Intent(context, ActCameraUsingX.class);
            intent.putExtra("temp_file", tempFileName);
        } else {
            intent = new Intent(context, ActCameraFoto.class);
        }

        if (!CommonUtils.isBlank(this.config.getCameraSide())) {
            intent.putExtra("cameraSide", this.config.getCameraSide());
        }
        intent.putExtra("source_path", storageDir);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String picName;
        // A result code of 111 is treated as success, just like RESULT_OK.
        if (resultCode == Activity.RESULT_OK || resultCode == 111) {
            if (mode == 2) {
                handleResult(data);
                return;
            }

            if (data != null) {
                // This local shadows the field. A file name returned by the camera screen is
                // compressed under that same name, so the source and target names match.
                String tempFileName = data.getStringExtra("file_name");
                if (tempFileName != null) {
                    String datetime = (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(Long.valueOf(new Date().getTime())).toString();
                    BitmapLoader.compressUsingLibrary(storageDir + "/" + tempFileName,  tempFileName, this.config.getQuality());
                    saveResult(tempFileName, datetime);
                    return;
                }
            }

            // Without a returned name, the fixed temp file in storageDir is the source and the
            // output gets a fresh export name.
            picName = AppHelpers.buildExportFileName("PICTURE");
            String datetime = (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).format(Long.valueOf(new Date().getTime())).toString();
            BitmapLoader.compressUsingLibrary(storageDir + "/" + this.tempFileName, picName, this.config.getQuality());
            saveResult(picName, datetime);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            if(listener != null){
                listener.onCancelled(config);
            }
        }
    }
}
