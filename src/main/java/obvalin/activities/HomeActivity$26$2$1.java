package obvalin.activities;

import android.animation.Animator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class HomeActivity$26$2$1 implements Animator.AnimatorListener {
        final HomeActivity$26$2 this$2;

        HomeActivity$26$2$1(HomeActivity$26$2 homeActivity$26$2) {
            this.this$2 = homeActivity$26$2;
        }

        public void onAnimationStart(Animator animator) {
        }

        public void onAnimationEnd(Animator animator) {
            // firstRevealView fades in only after secondRevealView's fade has ended.
            YoYo.with(Techniques.FadeIn).withListener(new HomeActivity$26$2$1$1(this)).duration(100).playOn(this.this$2.this$1.firstRevealView);
            // The switcher moves to index + 1 now, ahead of the remaining 100 ms fade and 500 ms
            // slide-in.
            this.this$2.this$1.this$0.selectSwitcherItem(this.this$2.this$1.index + 1);
        }
        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }
