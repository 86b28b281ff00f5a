/*
 * Shows a connection indicator built from one inflated image. startLinking swaps in the linking
 * image and plays a single 0–360 degree spin about the center. The spin's end listener calls
 * showSuccess, which swaps in the success image and scales it up from half size; when that ends,
 * it hides the whole view and clears linking. showFail can cut a running spin short. The linking
 * flag and the view's visibility together gate startLinking, so after a success run the caller
 * must make the view visible again before the next spin can start.
 */
package com.garrorix.smstar.Units;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalhwkhw.moni.R;

@SuppressLint("AppCompatCustomView")
public class NetStatusView extends LinearLayout {

    private Context context;

    private ImageView imageView;

    /**
     * Latest rotation, built fresh by each startLinking; null until the first start, which is why
     * both cancel paths check it.
     */
    private Animation rotateAnimation;

    /**
     * Set by startLinking and cleared when the success scale ends or when showFail interrupts a
     * running spin; while it is true, startLinking does nothing.
     */
    private boolean linking;

    private int repeatCount = Animation.INFINITE;

    /**
     * Durations are in milliseconds and are read when each animation is built, so the setters only
     * affect runs started afterwards.
     */
    private long rotateDuration = 500L;

    private long scaleDuration = 500L;

    public NetStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this layout and
        // findViewById can reach iv_image.
        LayoutInflater.from(context).inflate(R.layout.image, this, true);
        imageView = (ImageView) findViewById(R.id.iv_image);
    }

    public void cancelAnimation() {
        if (rotateAnimation != null && rotateAnimation.hasStarted()) {
            rotateAnimation.cancel();
        }
    }

    /**
     * Swaps the image and shows the view. A running spin is stopped without going on to success
     * and clears the linking flag; otherwise the flag is left as it is, so startLinking keeps
     * returning early until a success animation has ended.
     */
    public void showFail() {

        // Animation.cancel reports the end to its listener, whose onAnimationEnd calls
        // showSuccess; removing the listener first keeps the fail image in place.
        if (rotateAnimation != null && rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
            rotateAnimation.setAnimationListener(null);
            rotateAnimation.cancel();
            linking = false;
        }
        imageView.setImageResource(R.drawable.link_fail);
        setVisibility(View.VISIBLE);
    }

    public void showSuccess() {

        cancelAnimation();
        imageView.setImageResource(R.drawable.link_success);


        // Scales both axes from 0.5 to 1 about the view's center, for example over the default 500
        // ms.
        Animation scaleAnimation = new ScaleAnimation(
                0.5f, 1f, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(scaleDuration);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // GONE rather than INVISIBLE, so startLinking keeps returning early until
                // setVisiable(true) is called.
                setVisibility(View.GONE);

                linking = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageView.startAnimation(scaleAnimation);
    }


    public void startLinking() {

        if (getVisibility() == View.GONE) {
            return;
        }

        if (linking) {
            return;
        }
        linking = true;

        imageView.setImageResource(R.drawable.linking);

        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(rotateDuration);
        // Zero repeats means the spin plays once, so its end fires after one rotateDuration and
        // leads into showSuccess.
        rotateAnimation.setRepeatCount(0);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSuccess();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageView.startAnimation(rotateAnimation);
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRotateDuration(long rotateDuration) {
        this.rotateDuration = rotateDuration;
    }

    public void setScaleDuration(long scaleDuration) {
        this.scaleDuration = scaleDuration;
    }

    public void setVisiable(boolean isDisplay) {
        setVisibility(isDisplay ? VISIBLE : GONE);
    }

}
