/*
 * Shared base for image sources that launch a picker or camera screen and turn its result into a
 * MediaItem for a listener. startForActivity or startForFragment stores the host, takes the host
 * as listener when it implements PickerListener, resets mode to 1 and launches the subclass intent
 * with request code 1. Subclasses then call saveResult, which either sends the item to the
 * annotation screen and switches mode to 2, or optionally watermarks it and notifies the listener.
 * After annotation, handleResult delivers the returned item. One of the two start methods must run
 * first, since saveResult and the subclasses rely on context and the host.
 */
package app.imagesource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.fragment.app.Fragment;

import com.cysavex.Acts.ActImageAnnotate;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.core.settings.LocationPreferences;
import app.form.widget.MediaItem;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ImageSource {

    PickerConfig config;
    protected PickerListener listener;

    Activity activity;
    Fragment fragment;
    Context context;
    /**
     * This is read once when the object is built, and every file name saved here is resolved
     * against this directory.
     */
    protected String storageDir = Cysavex.getStorageDirectory();
    // 1 while picking, 2 once the image has been sent to the annotation screen
    protected int mode = 1;


    ImageSource(PickerConfig config){
        this.config = config;
    }

    protected abstract Intent createIntent();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The call is dropped when no listener was found on the host or the item is null, for example
     * an annotation result without the image extra.
     */
    private void notifyListener(MediaItem item){
        if (listener != null && item != null) {
            listener.onImageReady(item,config);
        }
    }

    /**
     * Stamps the item's date text into a rounded box at the bottom-right corner and rewrites the
     * file in place as a JPEG at quality 100, whatever its name says.
     */
    void saveWatermarked(MediaItem item) {
        if (item == null) {
            return;
        }

        File imageFile = new File(item.getFilePath());

        try {
            // decodeFile gives an immutable bitmap, so it is copied as mutable ARGB_8888 for the
            // Canvas to draw on. A file that can't be decoded gives null, and the file is left as
            // it is.
            Bitmap originalImage = BitmapFactory.decodeFile(item.getFilePath()).copy(Bitmap.Config.ARGB_8888, true);

            FileOutputStream fOut = new FileOutputStream(imageFile);
            Canvas canvas = new Canvas(originalImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // SRC_ATOP draws paint only where the bitmap already has pixels, keeping the image's
            // own transparency.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            RectF rectF = new RectF();

            int marginLeft = CommonUtils.dpToPx(1);
            int marginBottom = CommonUtils.dpToPx(1);
            paint.setTextSize(CommonUtils.dpToPx(8));
            // The box is the text width plus 40 px wide and 40 px tall. For example, a 1000x800
            // image with 100 px of text gives left 860 and top 760, with right and bottom one dp
            // in from the edges.
            rectF.left = (originalImage.getWidth() - (paint.measureText(item.getDate()) + 40));
            rectF.top = (originalImage.getHeight() - 40);
            rectF.right = (originalImage.getWidth() - marginLeft);
            rectF.bottom = (originalImage.getHeight() - marginBottom);
            paint.setColor(context.getResources().getColor(R.color.image_footer_background_color));
            canvas.drawRoundRect(rectF, 5, 5, paint);

            paint.setColor(Color.WHITE);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of it puts the baseline below the box
            // centre, roughly centring the glyphs vertically. The text starts 20 px inside the
            // box's left edge.
            float baseline = rectF.centerY() - fontMetrics.ascent / 2;
            canvas.drawText(item.getDate(), rectF.left + (40 / 2), baseline, paint);

            originalImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void handleResult(Intent data){
        // This handles the annotation screen's result: the MediaItem it returns under
        // EXTRA_IMAGE_OBJECT is passed on unchanged.
        notifyListener((MediaItem) data.getSerializableExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT));
    }

    protected void saveResult(String fileName, String datetime){
        // The coordinates come from the stored location preferences at save time, not from the
        // image.
        LocationPreferences locPref = new LocationPreferences(Cysavex.getContext());
        double lat = locPref.getLatitude();
        double lng = locPref.getLongitude();

        MediaItem file = new MediaItem();
        file.setFileName(fileName);
        file.setFilePath(storageDir + File.separator + fileName);
        file.setDate(datetime);

        file.setLatitude(lat);
        file.setLongitude(lng);

        // With annotation on, the listener is not called here. It is reached later through
        // handleResult once the annotation screen returns, which is why mode becomes 2.
        if (config.isAnnotate()) {
            Intent intent;
            // A null activity means the fragment path was used to start, so the fragment launches
            // the annotation screen.
            if(activity != null) {
                intent = new Intent(activity, ActImageAnnotate.class);
            }else{
                intent = new Intent(fragment.getActivity(), ActImageAnnotate.class);
            }
            intent.putExtra(ActImageAnnotate.EXTRA_IMAGE_OBJECT, file);
            intent.putExtra(ActImageAnnotate.EXTRA_IMAGE_INDEX, 0);
            if(activity != null) {
                activity.startActivityForResult(intent, 1);
            }else{
                fragment.startActivityForResult(intent, 1);
            }
            mode = 2;
        } else {

            // Watermarking applies only on the non-annotate path. It runs before the listener, so
            // the item points at the stamped file.
            if(config.isWatermark()){
                saveWatermarked(file);
            }
            notifyListener(file);
        }
    }

    public void startForActivity(Activity activity){
        this.activity = activity;
        this.context = activity;

        if(activity instanceof PickerListener){
            this.listener = ((PickerListener) activity);
        }
        // Resetting mode makes a reused source treat the next result as a fresh pick again.
        mode = 1;
        this.activity.startActivityForResult(createIntent(),1);
    }

    public void startForFragment(Fragment fragment){
        this.fragment = fragment;
        this.context = this.fragment.getActivity();

        if(fragment instanceof PickerListener){
            this.listener = ((PickerListener)fragment);
        }
        mode = 1;
        this.fragment.startActivityForResult(createIntent(),1);
    }
}
