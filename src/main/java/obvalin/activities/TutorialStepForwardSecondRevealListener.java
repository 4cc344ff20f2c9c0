/*
 * When its animation ends, this forward-chain listener fades in the first reveal view over 100 ms
 * and moves the switcher on HomeActivity to the next item. Its parent's parent is the
 * TutorialStepForwardListener, which supplies the views, the activity and the step index.
 */
package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardSecondRevealListener implements Animator.AnimatorListener {
        final TutorialStepForwardSlideOutListener parent;

        TutorialStepForwardSecondRevealListener(TutorialStepForwardSlideOutListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepForwardFirstRevealListener(this)).duration(100).playOn(this.parent.parent.firstRevealView);
            // Selecting index + 1 advances past the current step, so with index 2 the switcher
            // moves to item 3. The call runs right after the fade-in is started, not after it
            // finishes.
            this.parent.parent.homeActivity.selectSwitcherItem(this.parent.parent.index + 1);
        }
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
