package unnamed;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;

/**
 * Adapts a {@link VideoFrame} according to {@link VideoProcessor.FrameAdaptationParameters}.
 *
 * <p>Produces a new frame with adapted dimensions, or returns {@code null} if the parameters
 * indicate the frame should be dropped.
 */
public final class VideoFrameAdapter {

  public static VideoFrame adaptFrame( VideoFrame source,
      VideoProcessor.FrameAdaptationParameters params) {
    // Callers must handle null, because no adapted buffer is made when h is true.
    if (params.h) {
      return null;
    }

    // The six fields pass to b() in this fixed order.
    VideoFrame.Buffer adapted = source.a().b(
        params.a, params.b,
        params.c, params.d,
        params.e, params.f);

    return new VideoFrame(adapted, source.d(), params.g);
  }
}
