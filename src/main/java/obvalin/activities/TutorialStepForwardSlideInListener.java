package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepForwardSlideInListener implements Animator.AnimatorListener {
            final TutorialStepForwardFirstRevealListener this$4;

            TutorialStepForwardSlideInListener(TutorialStepForwardFirstRevealListener homeActivity$26$2$1$1) {
                this.this$4 = homeActivity$26$2$1$1;
            }

            public void onAnimationStart(Animator animator) {
                // Shown at start so SlideInLeft is visible from its first frame.
                this.this$4.this$3.this$2.this$1.slideInView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                // Final forward step: swiping is re-enabled only after the slide-in ends.
                this.this$4.this$3.this$2.this$1.this$0.enableSwipeNavigation();
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
