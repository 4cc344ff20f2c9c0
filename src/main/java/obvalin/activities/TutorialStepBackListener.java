/*
 * Drives one backward step of the tutorial on HomeActivity by chaining animations. When the
 * watched animation starts, the fading view fades out over 100 ms. When it ends, the target view
 * is hidden and the sliding view slides out to the right over 500 ms. Later stages receive this
 * object through the slide-out listener and read its views, activity and index.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepBackListener implements Animator.AnimatorListener {
    final HomeActivity homeActivity;
    final int index;
    final View fadingView;
    final View slidingView;
    final View targetView;
    final View secondRevealView;
    final View firstRevealView;
    final View slideInView;

    /**
     * Parameter order differs from field order: view is the target, view2 the fading view and
     * view3 the sliding view. They are followed by the first and second reveal views, the slide-in
     * view and the step index.
     */
    TutorialStepBackListener(HomeActivity homeActivity, View view, View view2, View view3, View view4, View view5, View view6, int i) {
        this.homeActivity = homeActivity;
        this.targetView = view;
        this.fadingView = view2;
        this.slidingView = view3;
        this.firstRevealView = view4;
        this.secondRevealView = view5;
        this.slideInView = view6;
        this.index = i;
    }

    public void onAnimationStart(Animator animator) {
        YoYo.with(Techniques.FadeOut).withListener(new TutorialStepBackFadeOutListener(this)).duration(100).playOn(this.fadingView);
    }

    public void onAnimationEnd(Animator animator) {
        // The home avatar image is set INVISIBLE, which keeps its layout space; every other target
        // is set GONE and is removed from layout.
        if (this.targetView == this.homeActivity.avatarImage) {
            this.targetView.setVisibility(View.INVISIBLE);
        } else {
            this.targetView.setVisibility(View.GONE);
        }
        YoYo.with(Techniques.SlideOutRight).withListener(new TutorialStepBackSlideOutListener(this)).duration(500).playOn(this.slidingView);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }
}
