package com.sydedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
    System.setProperty(RestClient.BASE_URL_SETTING, server.url());
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
    System.clearProperty(RestClient.BASE_URL_SETTING);
  }

  @Test
  public void showsTheChannelsMediaAndPagesOnScroll() {
    for (int i = 0; i < 40; i++) {
      chat.share("7", i % 2 == 0 ? "image" : "file", "f" + i + ".jpg", "m" + i, "http://x/" + i);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class)
        .putExtra("channelID", "7");
    MediaListActivity activity = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
    Ui.waitFor(() -> activity.getAttachments().size() == 30);
    RecyclerView grid = activity.findViewById(R.id.sharedMediaRV);
    assertEquals(View.VISIBLE, grid.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.noDataFound).getVisibility());
    assertEquals(30, grid.getAdapter().getItemCount());

    grid.scrollBy(0, 200);
    Ui.waitFor(() -> activity.getAttachments().size() == 40);
    assertEquals("31", server.requests().get(1).get("page_start"));
    assertEquals("m39", activity.getAttachments().get(39).getMuid());
    assertTrue(!activity.hasMoreItems());
  }
}
