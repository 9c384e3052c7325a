/*
 * Spins a view in place, one full turn around its centre per time milliseconds, repeating with no
 * end.
 */
package com.tencent.vasd.entities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimatorEntity {
    private View view = null;
    private int time;
    private RotateAnimation ra = null;

    public AnimatorEntity(View view, int time) {
        this.view = view;
        this.time = time;
    }

    /**
     * Acts only after start has built the animation, and clears it from the view.
     */
    public void pause() {
        if (ra != null) {
            view.clearAnimation();
        }
    }

    public void start() {
        // Built once on the first start and then reused, so later calls restart the same
        // animation.
        if (ra == null) {
            ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setDuration(time);
        }
        view.startAnimation(ra);
    }

}
