package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat server of com.sydedex (it can't be had): keeps each channel's shared
 * attachments and serves them page by page, serves the shared files' bytes under /files/, and
 * records the promotional button clicks. The app
 * reaches it through the system property "sydedex.base.url".
 */
public class ChatServer {

  private final Map<String, List<Map<String, Object>>> attachments = new LinkedHashMap<>();
  private final List<Map<String, String>> clicks = new ArrayList<>();
  private final Map<String, byte[]> files = new LinkedHashMap<>();
  private final StubServer server;

  public ChatServer(StubServer server) {
    this.server = server;
    server.route("get_attachment_list", this::attachmentList);
    server.route("advance_spec_api", this::advanceSpec);
    server.route("files/", this::file);
  }

  /** Keeps a file as the chat's file storage would; answers the URL it is fetched from. */
  public synchronized String upload(String name, byte[] bytes) {
    files.put(name, bytes);
    return server.url() + "files/" + name;
  }

  /** Shares a file in a channel, as a chat message with an attachment would. */
  public synchronized void share(String channelId, String documentType, String fileName,
      String muid, String url) {
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("document_type", documentType);
    item.put("file_name", fileName);
    item.put("muid", muid);
    item.put("url", url);
    item.put("image_url", documentType.contains("image") ? url : "");
    item.put("thumbnail_url", url);
    attachments.computeIfAbsent(channelId, k -> new ArrayList<>()).add(item);
  }

  public synchronized List<Map<String, String>> clicks() {
    return new ArrayList<>(clicks);
  }

  /** page_start is 0 for the first page, else the 1-based index of the first row wanted. */
  private synchronized Object attachmentList(StubServer.Request request) {
    List<Map<String, Object>> all =
        attachments.getOrDefault(request.get("channel_id", ""), new ArrayList<>());
    int start = Math.max(0, request.getInt("page_start", 0) - 1);
    int end = Math.min(all.size(), start + request.getInt("row_count", 30));
    Map<String, Object> answer = StubServer.error(200, "Success");
    answer.put("statusCode", 200);
    answer.put("data", start < end ? new ArrayList<>(all.subList(start, end)) : new ArrayList<>());
    return answer;
  }

  private synchronized Object file(StubServer.Request request) {
    byte[] bytes = files.get(request.path.substring("/files/".length()));
    return bytes != null ? bytes : new StubServer.Reply(404, StubServer.error(404, "No such file"));
  }

  private synchronized Object advanceSpec(StubServer.Request request) {
    clicks.add(new LinkedHashMap<>(request.params));
    Map<String, Object> answer = StubServer.error(200, "Success");
    answer.put("statusCode", 200);
    return answer;
  }
}
