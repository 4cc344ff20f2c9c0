/*
 * Listens to a reveal animation in the backward tutorial chain and makes both reveal views visible
 * as the animation starts, so they are already shown while it plays.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackFirstRevealListener implements Animator.AnimatorListener {
            final TutorialStepBackSecondRevealListener parent;

            TutorialStepBackFirstRevealListener(TutorialStepBackSecondRevealListener parent) {
                this.parent = parent;
            }

            public void onAnimationStart(Animator animator) {
                // Three parent links lead up the chain to the listener that holds firstRevealView
                // and secondRevealView.
                this.parent.parent.parent.firstRevealView.setVisibility(View.VISIBLE);
                this.parent.parent.parent.secondRevealView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
