/*
 * Shows form images as ViewPager pages, each downloading its photo before showing it. When the
 * DownloadOverlay reports completion, a non-blank local path is loaded resized and the overlay is
 * hidden. Any exception on that path is caught and printed. A tap anywhere on a page calls the
 * DoneListener passed to the constructor. As in the other pager adapters, POSITION_NONE makes
 * every data change rebuild all pages.
 */
package app.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysavex.R;
import com.cysavex.Utilities.downloader.DownloadOverlay;
import com.cysavex.custom.ProportionalImageView;

import app.base.DoneListener;
import app.files.WidgetValues;
import app.form.widget.MediaItem;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.image.ImageLoader;

import java.io.File;
import java.util.List;

public class FormImagePagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Kept by reference, so getCount and later pages follow changes the caller makes to the list.
     */
    private List<MediaItem> photos;

    private DoneListener listener;


    public FormImagePagerAdapter(Context context,
                                 List<MediaItem> photos,
                                 DoneListener listener,
                                 WidgetValues.WidgetMarker widgetMarker) {
        this.photos = photos;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void destroyItem(@NonNull View container,
                            int position,
                            @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page layout itself is the key object returned by instantiateItem.
        return (view == object);
    }

    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(
                context
        ).inflate(R.layout.row_form_image_capture_widget, container, false);
        final ProportionalImageView imageView = layout.findViewById(R.id.captured_image_view);
        final DownloadOverlay downloadOverlay = layout.findViewById(R.id.downloadOverlay);
        downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
            @Override
            public void onDownloadComplete() {
                // hide is inside the try, so if the lookup or load throws, the overlay stays
                // visible.
                try {
                    String localPath = photos.get(position).getFilePath();
                    // A blank path skips loading, but the overlay is still hidden.
                    if (!CommonUtils.isBlank(localPath)) {
                        ImageLoader
                                .getInstance()
                                .loadFileResized(
                                        new File(localPath),
                                        R.drawable.ic_photo,
                                        imageView
                                );
                    }
                    downloadOverlay.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        MediaItem item = photos.get(position);
        // The remote address is API_BASE joined to the image URL. The item's file name names the
        // download.
        downloadOverlay.startOrResumeDownload(
                AppHelpers.API_BASE + item.getImageUrl(),
                item.getFileName()
        );
        downloadOverlay.subscribeProgress();


        container.addView(layout);
        // Listens on the whole page layout rather than only the image.
        layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPageClicked();
            }
        });


        return layout;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No adapter state is saved across a restore.
        return null;
    }
}
