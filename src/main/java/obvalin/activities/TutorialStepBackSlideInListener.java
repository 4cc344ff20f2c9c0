package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackSlideInListener implements Animator.AnimatorListener {
            final TutorialStepBackSecondRevealListener this$3;

            TutorialStepBackSlideInListener(TutorialStepBackSecondRevealListener homeActivity$27$2$1) {
                this.this$3 = homeActivity$27$2$1;
            }

            public void onAnimationStart(Animator animator) {
                this.this$3.this$2.this$1.slideInView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
                // Unlike the forward chain, selection moves to index - 1 only after the 500 ms
                // slide-in ends, right after swiping is re-enabled.
                this.this$3.this$2.this$1.this$0.enableSwipeNavigation();
                this.this$3.this$2.this$1.this$0.selectSwitcherItem(this.this$3.this$2.this$1.index - 1);
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
