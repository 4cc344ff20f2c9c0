/*
 * Last link of the backward tutorial chain: it shows slideInView as the slide starts, then
 * re-enables swiping and moves the switcher back one item once the slide finishes.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackSlideInListener implements Animator.AnimatorListener {
            final TutorialStepBackSecondRevealListener parent;

            TutorialStepBackSlideInListener(TutorialStepBackSecondRevealListener parent) {
                this.parent = parent;
            }

            /**
             * Visibility is set as the slide starts so the view shows for the whole 500 ms slide.
             */
            public void onAnimationStart(Animator animator) {
                this.parent.parent.parent.slideInView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                // Unlike the forward chain, selection moves to index - 1 only after the 500 ms
                // slide-in ends, right after swiping is re-enabled.
                this.parent.parent.parent.homeActivity.enableSwipeNavigation();
                // parent.parent.parent is the listener holding homeActivity and index; with index
                // 2, item 1 is selected.
                this.parent.parent.parent.homeActivity.selectSwitcherItem(this.parent.parent.parent.index - 1);
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
