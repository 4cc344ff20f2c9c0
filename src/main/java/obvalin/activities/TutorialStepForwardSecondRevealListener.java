package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardSecondRevealListener implements Animator.AnimatorListener {
        final TutorialStepForwardSlideOutListener this$2;

        TutorialStepForwardSecondRevealListener(TutorialStepForwardSlideOutListener homeActivity$26$2) {
            this.this$2 = homeActivity$26$2;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // firstRevealView fades in only after secondRevealView's fade has ended.
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepForwardFirstRevealListener(this)).duration(100).playOn(this.this$2.this$1.firstRevealView);
            // The switcher moves to index + 1 now, ahead of the remaining 100 ms fade and 500 ms
            // slide-in.
            this.this$2.this$1.this$0.selectSwitcherItem(this.this$2.this$1.index + 1);
        }
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
