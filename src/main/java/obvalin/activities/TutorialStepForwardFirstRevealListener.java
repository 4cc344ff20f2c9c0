package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardFirstRevealListener implements Animator.AnimatorListener {
        final TutorialStepForwardSecondRevealListener this$3;

        TutorialStepForwardFirstRevealListener(TutorialStepForwardSecondRevealListener homeActivity$26$2$1) {
            this.this$3 = homeActivity$26$2$1;
        }

        public void onAnimationStart(Animator animator) {
            // Both reveal views are forced visible as firstRevealView's fade-in begins.
            this.this$3.this$2.this$1.firstRevealView.setVisibility(View.VISIBLE);
            this.this$3.this$2.this$1.secondRevealView.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animator animator) {
            // The 500 ms slide-in waits for this fade-in to end; its listener re-enables swiping.
            YoYo.with(Techniques.SlideInLeft).withListener(new TutorialStepForwardSlideInListener(this)).duration(500).playOn(this.this$3.this$2.this$1.slideInView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
