// Stand-in for the jaiky imagespickers library (not served by any registry): only what this app calls.
package com.jaiky.imagespickers;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * How ImageSelector picks: single or several images (at most mutiSelectMaxSize), the paths already
 * picked (pathList, kept up to date), the folder under the app's cache that picked images are
 * copied to, the request code of the result and the container that shows the thumbnails. The
 * title-bar colours and the camera entry belong to the library's own picker screen; the system
 * picker used here draws its own.
 */
public class ImageConfig {

    final ImageLoader imageLoader;
    final boolean multiSelect;
    final int maxSize;
    final ArrayList<String> pathList;
    final String filePath;
    final int requestCode;
    final ViewGroup container;
    final int rowImageCount;
    final boolean deletable;

    private ImageConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        multiSelect = builder.multiSelect;
        maxSize = builder.multiSelect ? builder.maxSize : 1;
        pathList = builder.pathList;
        filePath = builder.filePath;
        requestCode = builder.requestCode;
        container = builder.container;
        rowImageCount = builder.rowImageCount;
        deletable = builder.deletable;
    }

    public static class Builder {

        private final ImageLoader imageLoader;
        private boolean multiSelect;
        private int maxSize = 9;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath = "/temp";
        private int requestCode;
        private ViewGroup container;
        private int rowImageCount = 4;
        private boolean deletable;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder mutiSelect() {
            multiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /** Thumbnails go into the container, rowImageCount per row, each removable by a tap when deletable. */
        public Builder setContainer(ViewGroup container, int rowImageCount, boolean deletable) {
            this.container = container;
            this.rowImageCount = Math.max(1, rowImageCount);
            this.deletable = deletable;
            return this;
        }

        /** The caller's list of picked paths; it is kept in step with the thumbnails. */
        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = pathList == null ? new ArrayList<String>() : pathList;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
