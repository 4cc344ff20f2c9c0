/*
 * Watches the 100 ms fade-in of firstRevealView that follows secondRevealView's fade in a forward
 * tutorial step, and starts slideInView's slide-in when it ends. Every view it touches belongs to
 * the TutorialStepForwardListener reached through the second-reveal and slide-out listeners, so
 * that chain of parent fields must stay as it is.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardFirstRevealListener implements Animator.AnimatorListener {
        final TutorialStepForwardSecondRevealListener parent;

        /**
         * Created by the second-reveal listener, which passes itself.
         */
        TutorialStepForwardFirstRevealListener(TutorialStepForwardSecondRevealListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
            // Both reveal views are forced visible as firstRevealView's fade-in begins.
            this.parent.parent.parent.firstRevealView.setVisibility(View.VISIBLE);
            this.parent.parent.parent.secondRevealView.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animator animator) {
            // The 500 ms slide-in waits for this fade-in to end; its listener re-enables swiping.
            YoYo.with(Techniques.SlideInLeft).withListener(new TutorialStepForwardSlideInListener(this)).duration(500).playOn(this.parent.parent.parent.slideInView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
