package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$27$2$1 implements Animator.AnimatorListener {
        final HomeActivity$27$2 this$2;

        HomeActivity$27$2$1(HomeActivity$27$2 homeActivity$27$2) {
            this.this$2 = homeActivity$27$2;
        }

        public void onAnimationStart(Animator animator) {
            // firstRevealView starts fading in together with secondRevealView, so both 100 ms
            // fades overlap.
            YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$27$2$1$1(this)).duration(100).playOn(this.this$2.this$1.firstRevealView);
        }

        public void onAnimationEnd(Animator animator) {
            // The slide-in right waits only for secondRevealView's fade to end.
            YoYo.with(Techniques.SlideInRight).withListener(new HomeActivity$27$2$1$2(this)).duration(500).playOn(this.this$2.this$1.slideInView);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
