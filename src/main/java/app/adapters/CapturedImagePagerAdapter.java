/*
 * Shows each captured photo as one ViewPager page, downloading it first. instantiateItem inflates
 * a page and starts or resumes the download of the item's image URL on its DownloadOverlay. When
 * the overlay reports that the download is done, the photo's local file is loaded and the overlay
 * is hidden. A tap on the image sends the page position to the DeleteListener given through
 * setListener. Because getItemPosition returns POSITION_NONE, a notifyDataSetChanged makes the
 * ViewPager drop and rebuild every page.
 */
package app.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysavex.R;
import com.cysavex.Utilities.downloader.DownloadOverlay;

import app.base.DeleteListener;
import app.files.WidgetValues;
import app.form.widget.MediaItem;
import app.util.AppHelpers;
import app.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CapturedImagePagerAdapter extends PagerAdapter {

    ArrayList<MediaItem> photos;

    Context context;
    private DeleteListener listener;

    public CapturedImagePagerAdapter(Context context,
                                     ArrayList<MediaItem> photos,
                                     WidgetValues.WidgetMarker widgetMarker) {
        // Keeps the caller's list itself, so later changes to it show up in getCount and in pages
        // built afterwards.
        this.photos = photos;
        this.context = context;
    }


    /**
     * The object is the layout that instantiateItem added and returned, so it can be removed from
     * the container as a View.
     */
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
        // instantiateItem uses the page view itself as its key object, so a plain identity check
        // is enough.
        return (view == object);
    }

    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(
                context
        ).inflate(R.layout.captured_photos_pager_item, container, false);
        final ImageView imageView = layout.findViewById(R.id.captured_image_view);
        final DownloadOverlay downloadOverlay = layout.findViewById(R.id.downloadOverlay);
        downloadOverlay.setDownloadCompletionListener(new DownloadOverlay.DownloadCompletionListener() {
            @Override
            public void onDownloadComplete() {
                // position is fixed when the page is built, but the path is read only once the
                // download finishes.
                String localPath = photos.get(position).getFilePath();
                ImageLoader
                        .getInstance()
                        .loadFileWithoutCache(
                                new File(localPath),
                                R.drawable.ic_photo,
                                imageView
                        );
                downloadOverlay.hide();

            }
        });
        MediaItem item = photos.get(position);
        // The remote address is API_BASE joined to the item's image URL. The item's file name is
        // passed as the download's name.
        downloadOverlay.startOrResumeDownload(
                AppHelpers.API_BASE + item.getImageUrl(),
                item.getFileName()
        );
        downloadOverlay.subscribeProgress();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so calling setListener after pages
                // exist still takes effect.
                if (listener != null) {
                    listener.onDeleted(position);
                }
            }
        });

        container.addView(layout);

        return layout;
    }


    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the ViewPager that no page keeps its position, so every page is destroyed and
        // built again on each data change.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so pages are rebuilt from the list when the pager is
        // restored.
        return null;
    }
}
