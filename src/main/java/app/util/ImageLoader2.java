package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Slides away the cover image that shows a snapshot of the previous contract's page while the
 * next contract loads underneath.
 */
public class ImageLoader2 {

    private static final long DURATION_MILLIS = 300;

    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    /**
     * direction 0 (previous contract) moves the cover out to the right, any other value to the
     * left; the cover is hidden and its bitmap dropped at the end.
     */
    public void playCoverAnimation(final ImageView cover, int direction) {
        int width = cover.getWidth();
        TranslateAnimation animation = new TranslateAnimation(0, direction == 0 ? width : -width, 0, 0);
        animation.setDuration(DURATION_MILLIS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cover.setVisibility(View.GONE);
                cover.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cover.clearAnimation();
        cover.startAnimation(animation);
    }
}
