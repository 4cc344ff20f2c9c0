package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import production.moto.driver.R;

@RunWith(RobolectricTestRunner.class)
public class DialogReviewImagesFragmentTest {

  @Test
  public void showsTheImagesFromTheTappedOneAndATapCloses() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DialogReviewImagesFragment images = DialogReviewImagesFragment.newInstance(1,
        new ArrayList<>(Arrays.asList("file:///none/a.jpg", "file:///none/b.jpg", "file:///none/c.jpg")));
    images.show(activity.getFragmentManager(), "images");
    ShadowLooper.idleMainLooper();

    ViewPager pager = images.getDialog().findViewById(R.id.vpImages);
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
    assertTrue(images.getDialog().isShowing());

    pager.getChildAt(0).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(images.getDialog() != null && images.getDialog().isShowing());
  }
}
