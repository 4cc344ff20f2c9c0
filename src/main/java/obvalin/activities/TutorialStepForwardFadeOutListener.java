package obvalin.activities;

import android.animation.Animator;

class TutorialStepForwardFadeOutListener implements Animator.AnimatorListener {
        final TutorialStepForwardListener this$1;

        TutorialStepForwardFadeOutListener(TutorialStepForwardListener homeActivity$26) {
            this.this$1 = homeActivity$26;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // Runs once the 100 ms fade-out ends; 8 is View.GONE, so the faded view stops taking
            // layout space.
            this.this$1.fadingView.setVisibility(8);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
