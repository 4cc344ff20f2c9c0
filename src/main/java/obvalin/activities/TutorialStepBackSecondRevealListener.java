/*
 * Fourth link of the backward tutorial chain. When the animation it listens to starts, it fades in
 * firstRevealView. When that animation ends, it slides slideInView in from the right. It passes
 * itself to the slide-in listener, which reaches the shared views and index through the parent
 * references.
 */
package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepBackSecondRevealListener implements Animator.AnimatorListener {
        final TutorialStepBackSlideOutListener parent;

        /**
         * parent.parent supplies firstRevealView and slideInView, so this reference is read in
         * both callbacks.
         */
        TutorialStepBackSecondRevealListener(TutorialStepBackSlideOutListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
            // firstRevealView starts fading in together with secondRevealView, so both 100 ms
            // fades overlap.
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepBackFirstRevealListener(this)).duration(100).playOn(this.parent.parent.firstRevealView);
        }

        public void onAnimationEnd(Animator animator) {
            // The slide-in right waits only for secondRevealView's fade to end.
            YoYo.with(Techniques.SlideInRight).withListener(new TutorialStepBackSlideInListener(this)).duration(500).playOn(this.parent.parent.slideInView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
