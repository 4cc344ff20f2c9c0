/*
 * Second link of a forward tutorial step: once slidingView's 500 ms SlideOutLeft ends, it hides
 * that view and fades in secondRevealView, whose listener then fades in firstRevealView and moves
 * the switcher to the next item. Only onAnimationEnd acts.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardSlideOutListener implements Animator.AnimatorListener {
        final TutorialStepForwardListener parent;

        TutorialStepForwardSlideOutListener(TutorialStepForwardListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // slidingView leaves the layout once its 500 ms slide-out ends, before
            // secondRevealView starts fading in.
            this.parent.slidingView.setVisibility(View.GONE);
            // Passing this lets the next listener read the forward step through parent.parent.
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepForwardSecondRevealListener(this)).duration(100).playOn(this.parent.secondRevealView);
        }

        public void onAnimationCancel(Animator animator) {
        }
        public void onAnimationRepeat(Animator animator) {
        }
    }
