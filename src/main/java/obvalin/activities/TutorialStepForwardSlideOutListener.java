package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardSlideOutListener implements Animator.AnimatorListener {
        final TutorialStepForwardListener this$1;

        TutorialStepForwardSlideOutListener(TutorialStepForwardListener homeActivity$26) {
            this.this$1 = homeActivity$26;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // 8 is View.GONE: slidingView leaves the layout once its 500 ms slide-out ends, before
            // secondRevealView starts fading in.
            this.this$1.slidingView.setVisibility(8);
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepForwardSecondRevealListener(this)).duration(100).playOn(this.this$1.secondRevealView);
        }

        public void onAnimationCancel(Animator animator) {
        }
        public void onAnimationRepeat(Animator animator) {
        }
    }
