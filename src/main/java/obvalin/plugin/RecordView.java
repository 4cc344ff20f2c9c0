/*
 * Press-and-hold voice recording bar driven by a RecordButton in this package through
 * startRecording, onMove and stopRecording, switching between an idle state (tap-and-hold hint)
 * and a recording state (running chronometer, slide-to-cancel label, swapped mic image that fades
 * in and out). Dragging the button left pulls the slide-to-cancel label along, and once the label
 * comes near the counter the recording is cancelled. On release the gesture is classed as too
 * short, cancelled or finished, reported to the OnRecordListener and marked with a vibration or
 * sound. startX, slideOffset, cancelled and startTime are shared between these calls, so
 * startRecording must run before onMove and stopRecording.
 */
package obvalin.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.IOException;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.listener.OnRecordListener;
import obvalin.utility.Utils;

public class RecordView extends RelativeLayout {

    private LinearLayout slideToCancelLayout;
    private Chronometer counter;
    private ImageView glowingMic;
    private TextView slideToCancelText;
    private TextView tapAndHoldText;
    /**
     * X of the record button when recording starts; the button animates back here, and drags only
     * move things while the finger is left of it.
     */
    private float startX;
    /**
     * Gap between startX and the slide-to-cancel label's X, measured on the first leftward drag; 0
     * means not measured yet, and once set it is kept for later recordings.
     */
    private float slideOffset = 0f;
    /**
     * Compared directly with view X values, so it is in pixels, not dp: cancelling fires when the
     * label's X is within this distance of the counter's X.
     */
    private float cancelThreshold = 100f;
    /**
     * Wall-clock start in ms, used only to compute the recorded length in stopRecording; the
     * chronometer keeps its own elapsedRealtime base.
     */
    private long startTime;
    private long elapsedTime = 0;
    /**
     * While true, stopRecording skips the too-short check.
     */
    private boolean locked = false;
    private OnRecordListener listener;
    /**
     * Set when a drag cancels the recording, so later moves are ignored and release reports no
     * finish; startRecording clears it.
     */
    private boolean cancelled;
    private boolean soundEnabled = true;
    /**
     * playSound skips a sound resource whose id is 0.
     */
    private int startSoundRes = R.raw.record_tkn_start;
    private int finishSoundRes = R.raw.record_tkn_finished;
    private ImageView arrow;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    private Context context;
    /**
     * Holds the most recent player; every playSound call replaces it with a new one.
     */
    private MediaPlayer mediaPlayer;

    public RecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView(context, attributeSet, -1, -1);
    }

    /**
     * Start the glowing Animation.
     */
    private void startGlowAnimation() {
        // Two 500 ms alpha animations restart each other from their end callbacks, giving an
        // endless one-second fade-in/fade-out cycle on the mic until stopGlowAnimation detaches
        // the listeners.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                glowingMic.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                glowingMic.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        glowingMic.startAnimation(fadeInAnimation);
    }

    /**
     * Stop the glowing Animation.
     */
    private void stopGlowAnimation() {
        try {
            // Both animations are cancelled, reset and stripped of their listeners so neither can
            // restart the other, then the mic's animation is cleared; any exception is only
            // printed.
            if (fadeInAnimation != null || fadeOutAnimation != null) {
                fadeInAnimation.cancel();
                fadeInAnimation.reset();
                fadeInAnimation.setAnimationListener(null);
                fadeOutAnimation.cancel();
                fadeOutAnimation.reset();
                fadeOutAnimation.setAnimationListener(null);
                glowingMic.clearAnimation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // method to convert dp value to pixels
    private int dpToPx(float dp) {
        // Zero returns 0 directly; otherwise density times dp is rounded up, e.g. density 2.75 and
        // 30 dp gives 82.5, so 83 px.
        if (dp == 0)
            return 0;
        return (int) Math.ceil((context.getResources().getDisplayMetrics().density * dp));
    }


    /**
     * Inflates the bar's layout, looks up its child views and puts them in the idle state before
     * applying any XML attributes.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        View view = View.inflate(context, R.layout.tkn_record_view, null);
        addView(view);

        slideToCancelLayout = view.findViewById(R.id.slide_to_cancel_layout);
        arrow = view.findViewById(R.id.arrow);
        slideToCancelText = view.findViewById(R.id.slide_to_cancel);
        glowingMic = view.findViewById(R.id.glowing_mic);
        counter = view.findViewById(R.id.counter_tv);
        tapAndHoldText = view.findViewById(R.id.tvTapAndHold);

        resetViews();

        // Attributes are read only when an AttributeSet exists and both default style arguments
        // are -1, which the constructor always passes.
        if (null != attrs && defStyleAttr == -1 && defStyleRes == -1) {

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                    R.styleable.RecordView, defStyleAttr, defStyleRes);

            int slideToCancelArrowId = styledAttributes.getResourceId(R.styleable.RecordView_slide_to_cancel_arrow, -1);
            // getDimension already returns pixels, so the margin goes to setSlideMargin with
            // isPixel false; the fallback is 30 dp converted by dpToPx.
            int slideMarginRight = ((int) styledAttributes.getDimension(R.styleable.RecordView_slide_to_cancel_margin_right, dpToPx(30)));


            // -1 means the attribute was absent, so the layout's own arrow image stays.
            if (slideToCancelArrowId != -1) {
                Drawable drawable = AppCompatResources.getDrawable(getContext(), slideToCancelArrowId);
                arrow.setImageDrawable(drawable);
            }

            slideToCancelText.setText(Restring.getString(context, R.string.slide_to_cancel));
            tapAndHoldText.setText(Restring.getString(context, R.string.tap_and_hold_the_mic));
            setSlideMargin(slideMarginRight, false);

            // The TypedArray is recycled only after every value has been read.
            styledAttributes.recycle();
        }
    }

    /**
     * Reset the views after finishing recording or show the normal state.
     */
    private void resetViews() {
        // Idle-state mirror of showRecordingState, which also stops the mic glow.
        Utils.setVisibility(GONE, slideToCancelLayout, counter);
        Utils.setVisibility(VISIBLE, tapAndHoldText);
        glowingMic.setImageResource(R.mipmap.tkn_input_copy);
        stopGlowAnimation();
    }

    /**
     * Method to reset the recording progress button.
     *
     * @param recordButton button view
     */
    private void resetButtonPosition(final RecordButton recordButton) {
        // Animates the button from wherever the drag left it back to startX over 200 ms with ease
        // in and out; the button is told about the reset before the animation starts.
        final ValueAnimator animator = ValueAnimator.ofFloat(recordButton.getX(), startX);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            float x = (float) valueAnimator.getAnimatedValue();
            recordButton.setX(x);
        });
        recordButton.onRecordingReset();
        animator.setDuration(200);
        animator.start();

        // The label moves back only if onMove measured an offset; its resting X is startX minus
        // slideOffset, e.g. 800 - 300 = 500.
        if (slideOffset != 0) {
            float result = startX - slideOffset;
            slideToCancelLayout.animate()
                    .x(result)
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * This is a method to play a sound.
     */
    private void playSound(int rawResId) {
        // Nothing plays when sounds are off or the resource id is 0.
        if (!soundEnabled) {
            return;
        }
        if (rawResId == 0) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor file = context.getResources()
                    .openRawResourceFd(rawResId);

            if (file == null) {
                return;
            }

            // A raw resource lives inside the app package, so the player gets the shared
            // descriptor plus the resource's start offset and length rather than a whole file.
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // MediaPlayer allows the caller to close the descriptor as soon as setDataSource
            // returns.
            file.close();
            // prepare is synchronous and blocks until the player is ready to start.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // The player frees itself when playback completes.
            mediaPlayer.setOnCompletionListener(mp -> mp.release());

            mediaPlayer.setLooping(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set the margin of slide to cancel text.
     *
     * @param margin  value to be set as margin
     * @param isPixel whether the value has to be converted from dp to pixels
     */
    private void setSlideMargin(int margin, boolean isPixel) {
        // The cast requires the label's parent to be a RelativeLayout.
        final RelativeLayout.LayoutParams slideToCancelParams = (RelativeLayout.LayoutParams) slideToCancelLayout.getLayoutParams();

        // isPixel true treats margin as dp and converts it; false applies it as pixels unchanged.
        if (isPixel) {
            slideToCancelParams.rightMargin = dpToPx(margin);
        } else {
            slideToCancelParams.rightMargin = margin;
        }
        slideToCancelLayout.setLayoutParams(slideToCancelParams);
    }

    /**
     * This method is used to give a small vibration.
     */
    private void vibrate2() {
        // One 100 ms pulse from the system vibrator service.
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(100);
    }

    /**
     * This method shows the state of recording.
     */
    private void showRecordingState() {
        // Shows the counter and slide label, hides the hint, swaps the mic image and starts the
        // glow.
        Utils.setVisibility(VISIBLE, slideToCancelLayout, counter);
        Utils.setVisibility(GONE, tapAndHoldText);
        glowingMic.setImageResource(R.mipmap.tkn_record_red);
        startGlowAnimation();
    }

    /**
     * This method manages the process of recording.
     * Starts recording.
     */
    void startRecording(RecordButton recordButton, MotionEvent motionEvent) {
        // The listener hears onStart before the button is told, and startX is captured before any
        // drag can move the button.
        if (listener != null) {
            listener.onStart();
        }
        recordButton.onRecordingStarted();

        startX = recordButton.getX();

        showRecordingState();

        // The chronometer's base is set to now so it counts from zero; startTime is kept
        // separately in wall-clock time for the length reported on release.
        counter.setBase(SystemClock.elapsedRealtime());
        startTime = System.currentTimeMillis();

        counter.start();

        // Cleared so onMove and stopRecording treat this as a new, uncancelled gesture.
        cancelled = false;


        playSound(startSoundRes);

        vibrate2();
    }

    void onMove(RecordButton recordButton, MotionEvent motionEvent) {
        if (!cancelled) {
            // A label X of 0 never cancels; otherwise the label must reach within cancelThreshold
            // of the counter, e.g. with the counter at 200 it cancels once the label is at 300 or
            // less.
            if (slideToCancelLayout.getX() != 0 && slideToCancelLayout.getX() <= counter.getX() + cancelThreshold) {
                // Cancel returns views and button to rest, stops the counter and notifies the
                // listener before marking the gesture cancelled.
                resetViews();
                resetButtonPosition(recordButton);
                counter.stop();
                if (listener != null) {
                    listener.onCancel();
                }
                cancelled = true;
            } else if (motionEvent.getRawX() < startX) {
                recordButton.animate()
                        .x(motionEvent.getRawX())
                        .setDuration(0)
                        .start();

                // The gap is measured once and then kept, e.g. startX 800 and label at 500 give an
                // offset of 300, so a finger at 700 puts the label at 400.
                if (slideOffset == 0) {
                    slideOffset = startX - slideToCancelLayout.getX();
                }
                slideToCancelLayout.animate()
                        .x(motionEvent.getRawX() - slideOffset)
                        .setDuration(0)
                        .start();
            }
        }
    }

    /**
     * This method stops the recording of audio.
     *
     * @param recordButton the record button view
     */
    void stopRecording(RecordButton recordButton) {
        // E.g. released 1200 ms after start without cancelling gives onTooShort and a vibration;
        // 2000 ms gives onFinish(2000) and the finish sound.
        elapsedTime = System.currentTimeMillis() - startTime;

        // 1500 ms or less counts as too short when not locked and not cancelled.
        if (!locked && isShortPress(elapsedTime) && !cancelled) {
            if (listener != null) {
                listener.onTooShort();
            }
            vibrate2();
        } else {
            // These cues run only with a listener set: a cancelled gesture just vibrates, since
            // onMove already sent onCancel, while a finished one reports elapsedTime and plays the
            // finish sound.
            if (listener != null) {
                if (cancelled) {
                    vibrate2();
                } else {
                    listener.onFinish(elapsedTime);
                    playSound(finishSoundRes);
                }
            }
        }

        resetViews();

        if (!cancelled) {
            stopGlowAnimation();
        }

        // Whatever the outcome, the button returns to startX and the counter stops.
        resetButtonPosition(recordButton);
        counter.stop();
    }

    /**
     * The 1500 ms boundary itself counts as short.
     */
    private boolean isShortPress(long elapsedTime) {
        return elapsedTime <= 1500;
    }

    /**
     * The listener may stay null; each callback checks it before use.
     */
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }
}
