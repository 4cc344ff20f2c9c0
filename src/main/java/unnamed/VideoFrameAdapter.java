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
    // Callers must handle null, because no adapted buffer is made when drop is true.
    if (params.drop) {
      return null;
    }

    // The six fields pass to cropAndScale() in this fixed order.
    VideoFrame.Buffer adapted = source.getBuffer().cropAndScale(
        params.cropX, params.cropY,
        params.cropWidth, params.cropHeight,
        params.scaleWidth, params.scaleHeight);

    return new VideoFrame(adapted, source.getRotation(), params.timestampNs);
  }
}
