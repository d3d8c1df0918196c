// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView with a scale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public float getScale() {
        return 1f;
    }
}
