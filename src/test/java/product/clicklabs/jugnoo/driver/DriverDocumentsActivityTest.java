/*
 * Tests the documents screen by adding images to the driving licence row through a faked camera
 * result and checking what the stub server stores. The helpers images and shownResource reach the
 * image list of a document row by a fixed view path. addImage taps the row's last slot, checks
 * that the camera intent went out and returns a bitmap to the activity. The single test uploads
 * two images, opens the review dialog, is refused a third and then deletes one. The licence's
 * status on screen and its image count on the server are expected to move together throughout.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverDocumentsActivityTest {

  /**
   * The stub server's id for the driving licence, which is shown in row 0 of the screen.
   */
  private static final int LICENCE = 1;

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
    // With the camera permission granted, tapping the empty slot starts the capture intent at once
    // instead of asking for the permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The screen shows the images with Picasso, whose provider Robolectric doesn't start.
    Robolectric.setupContentProvider(PicassoProvider.class);
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /** The images of the document in this row of the screen. */
  private static RecyclerView images(Activity docs, int row) {
    // The list layout's second child is the scroll view, and its first child holds one view per
    // document row.
    ViewGroup scroll = (ViewGroup) ((ViewGroup) docs.findViewById(R.id.layoutList)).getChildAt(1);
    return ((ViewGroup) scroll.getChildAt(0)).getChildAt(row).findViewById(R.id.recyclerViewDocImages);
  }

  /** The resource that the image in this slot of the licence's row shows; -1 for a loaded image. */
  private static int shownResource(Activity docs, int slot) {
    ImageView image = images(docs, 0).getChildAt(slot).findViewById(R.id.ivDocImage1);
    // Robolectric reports -1 for a drawable that was not created from a resource, such as a bitmap
    // that Picasso loaded.
    return shadowOf(image.getDrawable()).getCreatedFromResId();
  }

  /** Taps the row's empty slot and hands back a photo from the camera app. */
  private static void addImage(Activity docs, int row) {
    RecyclerView images = images(docs, row);
    // The row's last child is the empty slot that adds an image.
    images.getChildAt(images.getChildCount() - 1).findViewById(R.id.ivDocImage1).performClick();
    Intent camera = shadowOf(docs).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The bitmap goes in the "data" extra, where a capture intent without an output URI returns
    // its thumbnail.
    shadowOf(docs).receiveResult(camera, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void addsImagesToARequiredDocumentReviewsThemAndIsToldWhenItHasAll() {
    DriverDocumentsActivity docs = SignedIn.open(DriverDocumentsActivity.class, "Documents");
    waitFor(() -> texts(docs).contains("Vehicle registration: pending"));
    assertTrue(texts(docs).contains("Driving licence: pending"));

    addImage(docs, 0);
    // After one upload the row holds one image plus the empty slot, so it has 2 children.
    waitFor(() -> server.documentImageCount(SignedIn.PHONE, LICENCE) == 1 && images(docs, 0).getChildCount() == 2);
    addImage(docs, 0);
    // Two images complete the licence, so its status turns to uploaded and the row has 2 images
    // plus the slot, giving 3 children.
    waitFor(() -> texts(docs).contains("Driving licence: uploaded") && images(docs, 0).getChildCount() == 3);
    // each slot shows its uploaded image, not the loader's error placeholder
    for (int slot = 0; slot < 2; slot++) {
      // The lambda below needs an effectively final copy of the loop variable.
      int shown = slot;
      // The placeholder shows while Picasso loads, so the wait ends when it is gone, and the
      // assert then rules out the error image.
      waitFor(() -> shownResource(docs, shown) != R.drawable.ic_picture_placeholder);
      assertNotEquals(R.drawable.ic_picture_error, shownResource(docs, shown));
    }

    images(docs, 0).getChildAt(1).findViewById(R.id.ivDocImage1).performClick();
    // Running the main looper lets the dialog fragment's transaction commit before it is looked up
    // by tag.
    ShadowLooper.idleMainLooper();
    DialogReviewImagesFragment review = (DialogReviewImagesFragment) docs.getFragmentManager()
        .findFragmentByTag(DialogReviewImagesFragment.class.getName());
    ViewPager pager = review.getDialog().findViewById(R.id.vpImages);
    assertEquals(2, pager.getAdapter().getCount());
    // The review opens on the tapped image, which is the second one (index 1).
    assertEquals(1, pager.getCurrentItem());
    // Tapping the image page closes the review.
    pager.getChildAt(0).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(review.getDialog() != null && review.getDialog().isShowing());

    // a third image is one more than the licence needs: the server refuses it and says why
    addImage(docs, 0);
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
    assertEquals("Driving licence takes 2 image(s): delete one to add another.",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    // The refused upload leaves the server's count at 2.
    assertEquals(2, server.documentImageCount(SignedIn.PHONE, LICENCE));

    images(docs, 0).getChildAt(0).findViewById(R.id.deleteImage1).performClick();
    // The delete waits for confirmation in a dialog, and OK goes ahead with it.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    waitFor(() -> server.documentImageCount(SignedIn.PHONE, LICENCE) == 1 && texts(docs).contains("Driving licence: pending"));
  }
}
