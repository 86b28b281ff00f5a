/*
 * Adapts Glide to the image picker's ImageLoader interface. It loads a path into an ImageView,
 * center-cropped, and shows a default placeholder until the load completes.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalhwkhw.moni.R;
import com.jaiky.imagespickers.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        //加载默认占位图，并居中裁剪图片
        Glide.with(context).load(path).
                placeholder(R.drawable.global_img_default)
                .centerCrop()
                .into(imageView);
    }
}
