/*
 * Tests a channel's shared-media screen against a local stub server that is started fresh for each
 * test and reached through a system property under RestClient's key. One test loads 30 of 40
 * shared items, then checks that a scroll fetches the rest. The other shares an uploaded PDF and
 * clip, taps each, and checks that the bytes are fetched and opened in a viewer or in the video
 * player.
 */
package com.sydedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sydedex.R;
import com.sydedex.retrofit.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.ChatServer;
import stubserver.StubServer;
import stubserver.Ui;


@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {

  private StubServer server;
  private ChatServer chat;

  @Before
  public void startServer() throws Exception {
    server = new StubServer().start();
    chat = new ChatServer(server);
    // The property is set before any activity is built, so the screen's requests go to this test's
    // server.
    System.setProperty(RestClient.BASE_URL_SETTING, server.url());
  }

  @After
  public void stopServer() {
    // Pending replies are drained before the server stops, so none from this test reach the next
    // one.
    stubserver.Ui.settle();
    server.stop();
    System.clearProperty(RestClient.BASE_URL_SETTING);
  }

  @Test
  public void showsTheChannelsMediaAndPagesOnScroll() {
    // Even i share images and odd i share files, all in channel 7, with muids m0 to m39.
    for (int i = 0; i < 40; i++) {
      chat.share("7", i % 2 == 0 ? "image" : "file", "f" + i + ".jpg", "m" + i, "http://x/" + i);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
        .putExtra("channelID", "7");
    MediaListActivity activity = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
    // Replies come on other threads, so the main looper is idled until the first page of 30 has
    // arrived.
    Ui.waitFor(() -> activity.getAttachments().size() == 30);
    RecyclerView grid = activity.findViewById(R.id.sharedMediaRV);
    assertEquals(View.VISIBLE, grid.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.noDataFound).getVisibility());
    assertEquals(30, grid.getAdapter().getItemCount());

    // Scrolling the grid triggers the next page; with 30 rows loaded, the second recorded request
    // must ask from page_start 31.
    grid.scrollBy(0, 200);
    Ui.waitFor(() -> activity.getAttachments().size() == 40);
    assertEquals("31", server.requests().get(1).get("page_start"));
    assertEquals("m39", activity.getAttachments().get(39).getMuid());
    // All 40 items are in, so the screen must expect no further page.
    assertTrue(!activity.hasMoreItems());
  }

  @Test
  public void tappingAFileNotOnThePhoneFetchesItThenOpensIt() throws Exception {
    // Clears statics kept between tests, FileProvider's cached roots among them, so the URIs below
    // resolve against this test's storage.
    Ui.freshProcess();
    byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
    byte[] clip = "mp4 clip".getBytes(StandardCharsets.UTF_8);
    // upload gives the stored file's URL, which becomes the shared item's link, so a tap must
    // fetch exactly these bytes.
    chat.share("7", "file", "report.pdf", "m1", chat.upload("report.pdf", pdf));
    chat.share("7", "video", "clip.mp4", "m2", chat.upload("clip.mp4", clip));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
        .putExtra("channelID", "7");
    MediaListActivity activity = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
    Ui.waitFor(() -> activity.getAttachments().size() == 2);
    RecyclerView grid = activity.findViewById(R.id.sharedMediaRV);

    // Row 0 is the PDF, not yet on the phone, so the tap downloads it before starting a viewer;
    // hence the wait.
    grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    Uri uri = view.getData();
    assertEquals("production.moto.driver.provider", uri.getAuthority());
    // The saved name joins the base name and the muid, giving report_m1.pdf.
    assertTrue(uri.getPath().endsWith("Documents/report_m1.pdf"));
    // Reading back through the content resolver shows that the URI serves the downloaded bytes.
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(pdf, in.readAllBytes());
    }

    grid.findViewHolderForAdapterPosition(1).itemView.performClick();
    Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent player = shadowOf(activity).getNextStartedActivity();
    assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    // The player receives a local file path in its url extra, and that file must hold the uploaded
    // clip.
    assertArrayEquals(clip, Files.readAllBytes(new File(player.getStringExtra("url")).toPath()));
  }
}
