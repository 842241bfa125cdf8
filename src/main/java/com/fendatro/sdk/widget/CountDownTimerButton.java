package com.fendatro.sdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get code" button of the SMS forms: startTimer() disables it and counts 60 s down as
 * "重新获取(Ns)", then it gets its own words back and can be tapped again.
 */
public class CountDownTimerButton extends Button {

    private static final long TOTAL_MS = 60 * 1000L;
    private static final long TICK_MS = 1000L;

    private CountDownTimer mTimer;
    private CharSequence mNormalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mNormalText = getText();
        }
        setEnabled(false);
        setText("重新获取(" + TOTAL_MS / TICK_MS + "s)");
        mTimer = new CountDownTimer(TOTAL_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the label goes 60, 59, ... 1 and never shows 0.
                setText("重新获取(" + (millisUntilFinished + TICK_MS - 1) / TICK_MS + "s)");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        mTimer.start();
    }

    private void reset() {
        mTimer = null;
        setText(mNormalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            reset();
        }
    }
}
