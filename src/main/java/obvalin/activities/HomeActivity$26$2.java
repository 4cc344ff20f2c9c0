package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$26$2 implements Animator.AnimatorListener {
        final HomeActivity$26 this$1;

        HomeActivity$26$2(HomeActivity$26 homeActivity$26) {
            this.this$1 = homeActivity$26;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // 8 is View.GONE: slidingView leaves the layout once its 500 ms slide-out ends, before
            // secondRevealView starts fading in.
            this.this$1.slidingView.setVisibility(8);
            YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$26$2$1(this)).duration(100).playOn(this.this$1.secondRevealView);
        }

        public void onAnimationCancel(Animator animator) {
        }
        public void onAnimationRepeat(Animator animator) {
        }
    }
