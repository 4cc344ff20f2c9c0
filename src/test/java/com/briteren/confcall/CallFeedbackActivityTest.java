/*
 * Builds CallFeedbackActivity under Robolectric and drives the feedback dialog it shows during
 * setup. Each star count from one to five must show its own word, and Not Now must close the
 * dialog and finish the activity.
 */
package com.briteren.confcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.briteren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallFeedbackActivityTest {

  @Test
  public void starsShowTheirWordsAndNotNowCloses() {
    CallFeedbackActivity activity = Robolectric.buildActivity(CallFeedbackActivity.class).setup().get();
    // The dialog is taken from Robolectric's record of the last one shown, so the activity need
    // not expose it.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    CustomRatingBar stars = dialog.findViewById(R.id.ratingBar);
    TextView words = dialog.findViewById(R.id.tvRating);
    String[] expected = {"Very Bad", "Bad", "Average", "Good", "Excellent"};
    for (int i = 1; i <= 5; i++) {
      stars.setRating(i);
      assertEquals(View.VISIBLE, words.getVisibility());
      // Star count i maps to index i - 1, so three stars must read Average.
      assertEquals(expected[i - 1], words.getText().toString());
    }
    dialog.findViewById(R.id.btnNotNow).performClick();
    assertTrue(!dialog.isShowing() && activity.isFinishing());
  }
}
