package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackFirstRevealListener implements Animator.AnimatorListener {
            final TutorialStepBackSecondRevealListener this$3;

            TutorialStepBackFirstRevealListener(TutorialStepBackSecondRevealListener homeActivity$27$2$1) {
                this.this$3 = homeActivity$27$2$1;
            }

            public void onAnimationStart(Animator animator) {
                // Both reveal views are made visible as firstRevealView's fade-in starts; the
                // slide-in right does not wait for this fade.
                this.this$3.this$2.this$1.firstRevealView.setVisibility(View.VISIBLE);
                this.this$3.this$2.this$1.secondRevealView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }
        }
