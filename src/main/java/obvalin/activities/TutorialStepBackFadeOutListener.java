/*
 * Listens to the short fade-out that starts a backward tutorial step and hides the faded view when
 * the fade ends. The view keeps its layout space (INVISIBLE) when the step's target is the home
 * avatar image, and is removed from layout (GONE) otherwise.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackFadeOutListener implements Animator.AnimatorListener {
        /**
         * The outer step-back listener, which supplies the target view, the fading view and the
         * activity that this callback reads.
         */
        final TutorialStepBackListener parent;

        TutorialStepBackFadeOutListener(TutorialStepBackListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            if (this.parent.targetView == this.parent.homeActivity.avatarImage) {
                this.parent.fadingView.setVisibility(View.INVISIBLE);
            } else {
                this.parent.fadingView.setVisibility(View.GONE);
            }
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
