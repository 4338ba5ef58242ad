/*
 * Animation listener for the main activity's animatedView. For a show animation it makes the view
 * visible when the animation starts; for a hide animation it sets the view to GONE when the
 * animation ends. Either way the view stays on screen for the whole animation.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.view.View;
import android.view.animation.Animation;

class ViewVisibilityListener implements Animation.AnimationListener  {

        final MainActivity activity;
        private final boolean hideOnEnd;
        ViewVisibilityListener(MainActivity activity, boolean hide){
            this.activity = activity;
            hideOnEnd = hide;
        }
        @Override
        public void onAnimationStart(Animation animation) {
            if(!hideOnEnd)
                activity.animatedView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(hideOnEnd)
                activity.animatedView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }
