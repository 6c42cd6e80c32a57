package com.cysavex.custom.imageannotation;

import android.graphics.Region;

/**
 * Listener associated with the view that needs to be notified an action over an annotation
 */
public class  AnnotationListener {


    public void onAnnotationAdded(Region region, Annotation annotation) {

    }

    public void onAnnotationSelected(Region region, Annotation annotation) {

    }

    public void onDeselected() {

    }

    public void onZoomEnded() {

    }
}
