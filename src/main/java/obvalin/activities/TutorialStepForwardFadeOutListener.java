/*
 * Finishes the fade-out side of a forward tutorial step: when the fade on the parent's fadingView
 * ends, that view is set GONE, and the other three callbacks do nothing.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepForwardFadeOutListener implements Animator.AnimatorListener {
        /**
         * The forward step that started the fade and owns fadingView.
         */
        final TutorialStepForwardListener parent;

        TutorialStepForwardFadeOutListener(TutorialStepForwardListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // Runs once the 100 ms fade-out ends; the faded view stops taking
            // layout space.
            this.parent.fadingView.setVisibility(View.GONE);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
