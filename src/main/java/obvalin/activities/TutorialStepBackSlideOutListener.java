/*
 * Takes over a back tutorial step once the slide-out played on the parent's slidingView ends: it
 * hides that view and fades in the parent's secondRevealView, handing the next step to
 * TutorialStepBackSecondRevealListener. The start, cancel and repeat callbacks are empty.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepBackSlideOutListener implements Animator.AnimatorListener {
        final TutorialStepBackListener parent;

        TutorialStepBackSlideOutListener(TutorialStepBackListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // slidingView is set GONE as its 500 ms slide-out ends, before secondRevealView starts
            // its 100 ms fade-in.
            this.parent.slidingView.setVisibility(View.GONE);
            // Passing this lets the next listener reach the back step's views through its parent.
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepBackSecondRevealListener(this)).duration(100).playOn(this.parent.secondRevealView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
