/*
 * Handles the slide-in at the end of the forward tutorial chain. It makes the slide-in view
 * visible as the animation starts and enables swipe navigation on HomeActivity once the animation
 * ends.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepForwardSlideInListener implements Animator.AnimatorListener {
            final TutorialStepForwardFirstRevealListener parent;

            TutorialStepForwardSlideInListener(TutorialStepForwardFirstRevealListener parent) {
                this.parent = parent;
            }

            public void onAnimationStart(Animator animator) {
                // Four parent links lead up the chain to the step listener that holds slideInView
                // and homeActivity.
                this.parent.parent.parent.parent.slideInView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                this.parent.parent.parent.parent.homeActivity.enableSwipeNavigation();
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
