package util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on a send-code button: while it runs the button is disabled and shows the seconds
 * left; at the end it is enabled again with its own text back.
 */
public class TradeFragment extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public TradeFragment(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
