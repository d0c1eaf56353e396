package tagalog.Bible;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a list or grid into navigation: right-to-left calls onNext, left-to-right
 * onPrevious, finger moving down onShowMenu, up onHideMenu. Callers override what they need.
 */
public class OnSwipeListener implements View.OnTouchListener {
    private static final float MIN_DISTANCE_DP = 80f;
    private static final float MIN_VELOCITY_DP = 200f;
    // A horizontal fling must travel this many times farther across than down, and the reverse.
    private static final float DIRECTION_RATIO = 1.5f;

    private final GestureDetector detector;

    public OnSwipeListener(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        final float minDistance = MIN_DISTANCE_DP * density;
        final float minVelocity = MIN_VELOCITY_DP * density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is null when the down event was not seen by the detector.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) * DIRECTION_RATIO) {
                    if (Math.abs(dx) < minDistance || Math.abs(velocityX) < minVelocity) return false;
                    if (dx < 0) onNext();
                    else onPrevious();
                    return true;
                }
                if (Math.abs(dy) > Math.abs(dx) * DIRECTION_RATIO) {
                    if (Math.abs(dy) < minDistance || Math.abs(velocityY) < minVelocity) return false;
                    if (dy > 0) onShowMenu();
                    else onHideMenu();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // Not consumed, so the view still scrolls and handles taps.
        return false;
    }

    public void onPrevious() {
    }

    public void onNext() {
    }

    public void onShowMenu() {
    }

    public void onHideMenu() {
    }
}
