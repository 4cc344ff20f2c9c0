/*
 * Drives one forward step of the tutorial on HomeActivity. When the watched animation starts, the
 * fading view fades out over 100 ms. When it ends, the hidden view is removed from layout and the
 * sliding view slides out to the left over 500 ms. Later stages reach this object through the
 * slide-out listener to read its views, activity and step index.
 */
package obvalin.activities;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class TutorialStepForwardListener implements Animator.AnimatorListener {
    final HomeActivity homeActivity;
    final int index;
    final View fadingView;
    final View slidingView;
    final View hiddenView;
    final View secondRevealView;
    final View firstRevealView;
    final View slideInView;

    /**
     * Maps view to the fading view, view2 to the hidden view and view3 to the sliding view, then
     * view4 and view5 to the first and second reveal views, view6 to the slide-in view and i to
     * the step index.
     */
    TutorialStepForwardListener(HomeActivity homeActivity, View view, View view2, View view3, View view4, View view5, View view6, int i) {
        this.homeActivity = homeActivity;
        this.fadingView = view;
        this.hiddenView = view2;
        this.slidingView = view3;
        this.firstRevealView = view4;
        this.secondRevealView = view5;
        this.slideInView = view6;
        this.index = i;
    }

    public void onAnimationStart(Animator animator) {
        YoYo.with(Techniques.FadeOut).withListener(new TutorialStepForwardFadeOutListener(this)).duration(100).playOn(this.fadingView);
    }

    public void onAnimationEnd(Animator animator) {
        this.hiddenView.setVisibility(View.GONE);
        YoYo.with(Techniques.SlideOutLeft).withListener(new TutorialStepForwardSlideOutListener(this)).duration(500).playOn(this.slidingView);
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationRepeat(Animator animator) {
    }}
