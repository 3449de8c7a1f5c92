package app.timer;

import android.os.CountDownTimer;

/**
 * Holds the running timer so it can be cancelled.
 */
public class TimerHolder {

    public CountDownTimer timer;

    public interface TimerListener {
        void onFinished();
    }
}
