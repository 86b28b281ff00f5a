package app.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Flashes an icon (the refresh button, a dot) to show that something is loading. The flashing
 * ends by itself after a while if nobody stops it.
 */
public class FlashAnimator {

    private static final long HALF_CYCLE_MILLIS = 400;
    private static final int MAX_FLASHES = 15;

    private final ImageView view;

    private FlashAnimator(ImageView view) {
        this.view = view;
    }

    public static FlashAnimator with(Context context, ImageView view) {
        return new FlashAnimator(view);
    }

    /** Call on the main thread. */
    public void start() {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(HALF_CYCLE_MILLIS);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(MAX_FLASHES * 2 - 1);
        view.startAnimation(animation);
    }

    public void stop() {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
