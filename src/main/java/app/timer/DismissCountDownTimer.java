/*
 * Counts down for the given milliseconds and, on finishing, notifies the supplied listener; ticks
 * are ignored.
 */
package app.timer;

import android.os.CountDownTimer;

public class DismissCountDownTimer extends CountDownTimer {

    public final TimerHolder.TimerListener listener;

    public DismissCountDownTimer(TimerHolder reference, long millisInFuture, long countDownInterval,
                          TimerHolder.TimerListener l) {
        super(millisInFuture, countDownInterval);
        listener = l;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // The listener may be null, in which case finishing does nothing.
        if(listener != null){
            listener.onFinished();
        }
    }
}
