// Stand-in for androidx.camera.view.PreviewView (CameraX camera-view, not served here): an empty
// FrameLayout, since the stand-in camera draws no preview.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the same empty provider, which never receives a surface request as CameraX's does.
     */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
