// Stand-in for the jaiky imagespickers library (not served by any registry): only what this app calls.
package com.jaiky.imagespickers;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a picked image (a file path) into a thumbnail view.
 */
public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
