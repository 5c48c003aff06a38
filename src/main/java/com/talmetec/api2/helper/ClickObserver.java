/*
 * Records where a touch went down and where it lifted on a view into a ClickInfo, and reports a
 * click when the finger lifts.
 */
package com.talmetec.api2.helper;

import android.view.MotionEvent;
import android.view.View;

import com.talmetec.api2.model.ClickInfo;

public class ClickObserver {

    public interface Listener {
        void onClick(View view, ClickInfo info);
    }

    public static void observe(View view, final Listener listener, final ClickInfo clickInfo) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The same ClickInfo is overwritten on each gesture, so the listener sees the
                // latest coordinates, in pixels relative to the view.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    clickInfo.downX = (int) event.getX();
                    clickInfo.downY = (int) event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    clickInfo.upX = (int) event.getX();
                    clickInfo.upY = (int) event.getY();
                    listener.onClick(v, clickInfo);
                }
                // Consuming every event replaces the view's own touch handling, including any
                // OnClickListener.
                return true;
            }
        });
    }
}
