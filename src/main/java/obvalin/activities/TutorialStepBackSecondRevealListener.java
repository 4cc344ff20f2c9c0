package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepBackSecondRevealListener implements Animator.AnimatorListener {
        final TutorialStepBackSlideOutListener this$2;

        TutorialStepBackSecondRevealListener(TutorialStepBackSlideOutListener homeActivity$27$2) {
            this.this$2 = homeActivity$27$2;
        }

        public void onAnimationStart(Animator animator) {
            // firstRevealView starts fading in together with secondRevealView, so both 100 ms
            // fades overlap.
            YoYo.with(Techniques.FadeIn).withListener(new TutorialStepBackFirstRevealListener(this)).duration(100).playOn(this.this$2.this$1.firstRevealView);
        }

        public void onAnimationEnd(Animator animator) {
            // The slide-in right waits only for secondRevealView's fade to end.
            YoYo.with(Techniques.SlideInRight).withListener(new TutorialStepBackSlideInListener(this)).duration(500).playOn(this.this$2.this$1.slideInView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
