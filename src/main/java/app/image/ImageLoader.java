package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.cysavex.custom.CircleTransformation;

import app.core.response.SessionInterceptor;
import app.util.AppInfo;

import f.e.a.a;
import f.g.a.d0;
import f.g.a.r;
import f.g.a.u;
import f.g.a.y;

import java.io.File;
import java.io.IOException;

import k.c0;
import k.d_2;

/**
 * Holds one process-wide loader built by init(); getInstance() returns null until init has run,
 * and a second init replaces the instance.
 */
public class ImageLoader {
    private u picasso;

    private static ImageLoader instance;

    public static void init(Context context) {
        instance = new ImageLoader(context);
    }

    /**
     * Builds the HTTP client with SessionInterceptor and a 15 * 1024 * 1024 = 15,728,640 byte
     * cache in getCacheDir, then hands the client to the picasso builder.
     */
    private ImageLoader(Context context) {
        File file = getCacheDir(context);
        d_2 cache = new d_2(file, 15 * 1024 * 1024);
        c0.a clientBuilder = new c0.a();
        clientBuilder.a(new SessionInterceptor());
        clientBuilder.c(cache);
        c0 client = clientBuilder.b();
        u.b picassoBuilder = new u.b(context);
        picassoBuilder.b(new a(client));
        // The debug flag passed here is true only for the "local" and "debug" build types.
        picassoBuilder.c(isDebugBuild());
        picasso = picassoBuilder.a();
    }

    /**
     * Any other build type, including "feature", "qa" and "staging", returns false here, although
     * Logger enables logging for those.
     */
    private boolean isDebugBuild() {
        switch (AppInfo.getBuildType()) {
            case "local":
            case "debug":
                return true;
        }

        return false;
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The cache lives under the app's external Pictures directory in "img/cache".
     */
    private File getCacheDir(Context context) {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File cacheDir = new File(storageDir, "img/cache");
        return cacheDir;
    }

    /**
     * Throws IOException to the caller rather than catching it, so callers must handle a failed
     * load.
     */
    public Bitmap loadBitmap(String url, int placeHolderRes, int width, int height) throws IOException {
        y requestCreator = picasso.m(url);

        requestCreator.c(placeHolderRes);
        requestCreator.k(placeHolderRes);
        requestCreator.l(width, height);
        // The request uses r.OFFLINE, and the result is returned directly from e().
        requestCreator.j(r.OFFLINE);

        return requestCreator.e();
    }

    public void loadResourceIntoTarget(int resourceId, int placeHolderRes, BitmapTarget target) {
        y request = this.picasso.j(resourceId);
        request.k(placeHolderRes);
        request.i(target);
    }

    public void loadFileInto(File file, int placeHolderRes, ImageView imageview) {
        y requestCreator = picasso.l(file);
        requestCreator.k(placeHolderRes);
        requestCreator.g(imageview);
    }

    /**
     * An empty url returns before any request is made, so the view keeps its current image and
     * gets no placeholder; a null url throws NullPointerException.
     */
    public void loadUrlInto(String url, int placeHolderRes, ImageView imageView) {
        if (url.isEmpty())
            return;

        y requestCreator = picasso.m(url);
        requestCreator.k(placeHolderRes);
        requestCreator.g(imageView);
    }

    /**
     * Same empty-url early return as loadUrlInto; the target gets no callback at all in that case.
     */
    public void loadUrlIntoTarget(String url, int placeHolderRes, BitmapTarget target) {
        if (url.isEmpty())
            return;

        y requestCreator = picasso.m(url);
        requestCreator.k(placeHolderRes);
        requestCreator.i(target);
    }

    /**
     * Same as loadFileInto except for the extra d() call before the image is set.
     */
    public void loadFileWithoutCache(final File file, int placeHolderRes, ImageView imageview) {
        y requestCreator = picasso.l(file);
        requestCreator.k(placeHolderRes);
        requestCreator.d();
        requestCreator.g(imageview);
    }

    /**
     * radius is passed unchanged to CircleTransformation; an empty url returns early as in
     * loadUrlInto.
     */
    public void loadUrlTransformed(String url, int placeHolderRes, ImageView imageview, int radius) {
        if (url.isEmpty())
            return;

        y requestCreator = picasso.m(url);
        requestCreator.k(placeHolderRes);
        requestCreator.m(new CircleTransformation(radius));
        requestCreator.g(imageview);
    }

    /**
     * The request size is fixed at 1024 by 768, whatever the view's size.
     */
    public void loadFileResized(File file, int placeHolderRes, ImageView imageview) {
        y requestCreator = picasso.l(file);
        requestCreator.k(placeHolderRes);
        requestCreator.l(1024, 768);
        requestCreator.a();
        requestCreator.g(imageview);
    }

    /**
     * Adapts d0 callbacks to two abstract hooks; the placeholder callback b is ignored, so
     * subclasses only see success or failure.
     */
    public static abstract class BitmapTarget implements d0 {
        public abstract void onImageLoaded(Bitmap bitmap);

        @Override
        public void b(Drawable placeHolder) {}

        public abstract void onImageFailed(Drawable errorDrawable);

        @Override
        public void a(Drawable drawable) {
            onImageFailed(drawable);
        }

        @Override
        public void c(final Bitmap bitmap, u.e_2 from) {
            onImageLoaded(bitmap);
        }
    }
}
