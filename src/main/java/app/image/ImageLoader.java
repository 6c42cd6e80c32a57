/*
 * Wraps one Picasso instance that downloads through an OkHttp client with the session interceptor
 * and a 15 MiB disk cache. It loads URLs, files and resources into image views or bitmap targets.
 * init must run before getInstance, which returns null until then. Each load call builds a request
 * with a placeholder and hands it to Picasso, which loads asynchronously except in loadBitmap.
 * BitmapTarget narrows Picasso's target callbacks to success and failure.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.cysavex.custom.CircleTransformation;

import app.core.response.SessionInterceptor;
import app.util.AppEnvironment;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Cache;

public class ImageLoader {
    private Picasso picasso;

    private static ImageLoader instance;

    /**
     * Each call replaces the instance and builds a new Picasso, client and cache.
     */
    public static void init(Context context) {
        instance = new ImageLoader(context);
    }

    private ImageLoader(Context context) {
        File file = getCacheDir(context);
        // 15 * 1024 * 1024 is 15,728,640 bytes of HTTP cache in the img/cache folder.
        Cache cache = new Cache(file, 15 * 1024 * 1024);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // As an application interceptor, SessionInterceptor sees every image request before the
        // cache and network.
        clientBuilder.addInterceptor(new SessionInterceptor());
        clientBuilder.cache(cache);
        OkHttpClient client = clientBuilder.build();
        Picasso.Builder picassoBuilder = new Picasso.Builder(context);
        picassoBuilder.downloader(new OkHttp3Downloader(client));
        // Picasso's colored source indicators are shown only for the local and debug build types.
        picassoBuilder.indicatorsEnabled(isDebugBuild());
        picasso = picassoBuilder.build();
    }

    private boolean isDebugBuild() {
        switch (AppEnvironment.getBuildType()) {
            case "local":
            case "debug":
                return true;
        }

        return false;
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    private File getCacheDir(Context context) {
        // The cache folder sits under the app's external pictures directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File cacheDir = new File(storageDir, "img/cache");
        return cacheDir;
    }

    /**
     * Blocks the calling thread until the image is decoded at width by height; Picasso's get()
     * throws if called on the main thread.
     */
    public Bitmap loadBitmap(String url, int placeHolderRes, int width, int height) throws IOException {
        RequestCreator requestCreator = picasso.load(url);

        requestCreator.error(placeHolderRes);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.resize(width, height);
        // The request uses NetworkPolicy.OFFLINE, and the result is returned directly from get().
        requestCreator.networkPolicy(NetworkPolicy.OFFLINE);

        return requestCreator.get();
    }

    public void loadResourceIntoTarget(int resourceId, int placeHolderRes, BitmapTarget target) {
        RequestCreator request = this.picasso.load(resourceId);
        request.placeholder(placeHolderRes);
        request.into(target);
    }

    public void loadFileInto(File file, int placeHolderRes, ImageView imageview) {
        RequestCreator requestCreator = picasso.load(file);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.into(imageview);
    }

    /**
     * An empty URL returns without touching the view, so it keeps whatever it showed; a null URL
     * throws NullPointerException at isEmpty.
     */
    public void loadUrlInto(String url, int placeHolderRes, ImageView imageView) {
        if (url.isEmpty())
            return;

        RequestCreator requestCreator = picasso.load(url);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.into(imageView);
    }

    /**
     * Same empty-URL rule as loadUrlInto. Picasso keeps only a weak reference to the target, so
     * the caller must hold it until a callback arrives.
     */
    public void loadUrlIntoTarget(String url, int placeHolderRes, BitmapTarget target) {
        if (url.isEmpty())
            return;

        RequestCreator requestCreator = picasso.load(url);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.into(target);
    }

    /**
     * Same as loadFileInto except for the extra fit() call before the image is set, and the memory
     * cache is neither read nor written.
     */
    public void loadFileWithoutCache(final File file, int placeHolderRes, ImageView imageview) {
        RequestCreator requestCreator = picasso.load(file);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.fit();
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        requestCreator.into(imageview);
    }

    /**
     * Applies CircleTransformation with the given radius after download; an empty URL returns
     * early, as in loadUrlInto.
     */
    public void loadUrlTransformed(String url, int placeHolderRes, ImageView imageview, int radius) {
        if (url.isEmpty())
            return;

        RequestCreator requestCreator = picasso.load(url);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.transform(new CircleTransformation(radius));
        requestCreator.into(imageview);
    }

    /**
     * resize then centerCrop scales the image to cover 1024 by 768 and crops the rest. For
     * example, a 2000 by 1000 file is scaled by 0.768 to 1536 by 768, then cut to 1024 by 768.
     */
    public void loadFileResized(File file, int placeHolderRes, ImageView imageview) {
        RequestCreator requestCreator = picasso.load(file);
        requestCreator.placeholder(placeHolderRes);
        requestCreator.resize(1024, 768);
        requestCreator.centerCrop();
        requestCreator.into(imageview);
    }

    /**
     * Adapts Target callbacks to two abstract hooks; the placeholder callback onPrepareLoad is ignored, so
     * subclasses only see success or failure.
     */
    public static abstract class BitmapTarget implements Target {
        public abstract void onImageLoaded(Bitmap bitmap);

        @Override
        public void onPrepareLoad(Drawable placeHolder) {}

        public abstract void onImageFailed(Drawable errorDrawable);

        @Override
        public void onBitmapFailed(Drawable drawable) {
            onImageFailed(drawable);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            onImageLoaded(bitmap);
        }
    }
}
