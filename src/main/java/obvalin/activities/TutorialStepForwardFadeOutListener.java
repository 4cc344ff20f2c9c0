package obvalin.activities;

import android.animation.Animator;

class TutorialStepForwardFadeOutListener implements Animator.AnimatorListener {
        final TutorialStepForwardListener parent;

        TutorialStepForwardFadeOutListener(TutorialStepForwardListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // Runs once the 100 ms fade-out ends; 8 is View.GONE, so the faded view stops taking
            // layout space.
            this.parent.fadingView.setVisibility(8);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
