/*
 * Handles the gallery pick result. It resolves the chosen image to a file path through the media
 * store, copies the image into the app storage directory under a fresh export name, compresses it
 * at the configured quality, and hands the name and a timestamp to saveResult in ImageSource. When
 * mode is 2, the result comes back from the annotation screen instead and goes straight to
 * handleResult. A cancel is passed to the listener together with the config.
 */
package app.imagesource;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import app.files.FileUtils;
import app.logging.Logger;
import app.util.BitmapLoader;
import app.util.AppHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowseAction extends ImageSource {

    public BrowseAction(PickerConfig config) {
        super(config);
    }

    @Override
    protected Intent createIntent() {
        // ACTION_PICK over the external images URI lets the user choose one image, and the
        // returned Intent data holds its content Uri, which onActivityResult reads.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // saveResult sets mode 2 after launching the annotation screen, so this result carries
            // the annotated MediaItem rather than a picked Uri.
            if (mode == 2) {
                handleResult(data);
            } else {

                // Handler() binds to the calling thread's looper, so the copy and compress steps
                // run as a later message on that same thread, after onActivityResult has returned.
                Handler handler = new Handler();

                handler.post( () -> {

                    Logger.error("Compress", "Start onActivity for browse");

                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // The query asks only for the DATA column, the image's path on disk. When the
                    // cursor is null, nothing below runs, not even the error toast.
                    Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // A missing row or column leaves the path null, which sends the code down
                        // the stream-copy branch.
                        String filePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
                        cursor.close();

                        File srcFile = null;
                        // The destination lives in storageDir under the same name that saveResult
                        // later joins back to that directory.
                        String picName = AppHelpers.buildExportFileName("PICTURE");
                        File destFile = new File(storageDir, picName);

                        boolean failed = false;
                        // Without a path, the image is read through the content Uri and streamed
                        // straight into the destination. If this creates the file, the later copy
                        // block sees that it exists and skips, leaving failed false.
                        if (filePath == null) {
                            try {
                                InputStream in = context.getContentResolver().openInputStream(selectedImage);

                                if (!destFile.exists()) {
                                    if (destFile.createNewFile()) {
                                        Logger.error("DestinationFile", "Destination file created.");
                                        OutputStream out = new FileOutputStream(destFile);
                                        FileUtils.copyStream(in, out);
                                        out.close();
                                        in.close();
                                    } else {
                                        Logger.error("DestinationFile", "Failed to create destination file.");
                                    }
                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With a path, only srcFile is set here; the actual copy happens in
                            // the channel block below.
                            srcFile = new File(filePath);
                        }

                        try {
                            // This block acts only if no file exists yet. It performs the
                            // path-based copy, and it marks failure when the stream branch could
                            // not create the file and there is no source file to fall back on.
                            if (!destFile.exists()) {
                                if (destFile.createNewFile()) {
                                    if(srcFile != null && srcFile.exists()){
                                        FileChannel src = new FileInputStream(srcFile).getChannel();
                                        FileChannel dst = new FileOutputStream(destFile).getChannel();
                                        // transferFrom copies src.size() bytes from position 0 of
                                        // src into dst, so the whole image moves in one call.
                                        dst.transferFrom(src, 0, src.size());
                                        src.close();
                                        dst.close();
                                    }else{
                                        failed = true;
                                    }
                                } else {
                                    Logger.error("BrowseImage", "Failed to create destination file");
                                    failed = true;
                                }
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            failed = true;
                        }
                        // Only a successful copy is compressed and saved; any failure shows a
                        // toast instead and makes no listener call.
                        if (!failed) {
                            // This pattern has a space between date and time, like the camera
                            // one: "05-03-2024 14:30:00".
                            String datetime = (new SimpleDateFormat("dd-MM-yyyy" + " HH:mm:ss")).format(Long.valueOf(new Date().getTime())).toString();
                            // The copied file is compressed at the configured quality, 75 unless
                            // set, before saveResult records it under picName.
                            BitmapLoader.compressUsingLibrary(destFile.getPath(), picName, this.config.getQuality());

                            saveResult(picName, datetime);
                        } else {
                            Toast.makeText(context, "Error while picking", Toast.LENGTH_LONG).show();
                        }
                    }
                    Logger.error("Compress", "Finished onActivity for browse");
                });
            }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (listener != null) {
                    listener.onCancelled(config);
                }
            }
    }
}
