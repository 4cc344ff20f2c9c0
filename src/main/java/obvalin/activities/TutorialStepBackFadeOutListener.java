package obvalin.activities;

import android.animation.Animator;
import android.view.View;

class TutorialStepBackFadeOutListener implements Animator.AnimatorListener {
        final TutorialStepBackListener this$1;

        TutorialStepBackFadeOutListener(TutorialStepBackListener homeActivity$27) {
            this.this$1 = homeActivity$27;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // The check is on targetView, not fadingView: with avatarImage as target the faded
            // view keeps its space as INVISIBLE, otherwise it becomes GONE.
            if (this.this$1.targetView == this.this$1.this$0.avatarImage) {
                this.this$1.fadingView.setVisibility(View.INVISIBLE);
            } else {
                this.this$1.fadingView.setVisibility(View.GONE);
            }
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
