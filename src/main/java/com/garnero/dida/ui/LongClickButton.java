/*
 * A long press starts a Runnable that runs the action and reposts itself on the view's message
 * queue. Lifting, cancelling or detaching from the window calls stopRepeat, which clears the
 * repeating flag and removes the pending callback. run checks the flag and the listener before
 * every action, so once stopped nothing reposts.
 */
package com.garnero.dida.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Button that, once long-pressed, calls repeatAction every interval ms until the finger is lifted
 * (UP or CANCEL). A short tap still goes to the OnClickListener.
 */
public class LongClickButton extends Button {

    public interface LongClickRepeatListener {
        void repeatAction();
    }

    private LongClickRepeatListener repeatListener;
    private long interval;
    /**
     * Set by the long-click listener, cleared by stopRepeat; run reads it before each action.
     */
    private boolean repeating;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (repeating && repeatListener != null) {
                repeatListener.repeatAction();
                // Reposts itself: with interval 100 the action fires once when the long press is
                // recognised, then every 100 ms until stopped.
                postDelayed(this, interval);
            }
        }
    };

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed, so normal long-click handling
                // goes on.
                if (repeatListener == null) {
                    return false;
                }
                repeating = true;
                // Posted rather than called directly, so the first action runs after the current
                // event has been handled.
                post(repeat);
                return true;
            }
        });
    }

    public void setLongClickRepeatListener(LongClickRepeatListener listener, long interval) {
        this.repeatListener = listener;
        this.interval = interval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Checked before handing the event on, so repeating stops whatever the superclass does
        // with the event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no action runs for a view that has left the window.
        stopRepeat();
        super.onDetachedFromWindow();
    }

    private void stopRepeat() {
        repeating = false;
        removeCallbacks(repeat);
    }
}
