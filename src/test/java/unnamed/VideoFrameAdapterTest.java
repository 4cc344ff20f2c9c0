/*
 * Tests VideoFrameAdapter.adaptFrame against a buffer that records its crop request. When the
 * parameters keep the frame, it must pass their crop and scale values to the buffer, use their
 * timestamp and keep the frame's rotation. When they ask for a drop, it must return null and never
 * touch the buffer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;

public class VideoFrameAdapterTest {

  /** Records the crop it is asked for and answers with a buffer of its own. */
  static class Buffer implements VideoFrame.Buffer {
    /**
     * Stays null until cropAndScale runs, so a null after adaptFrame shows the buffer was never
     * cropped.
     */
    int[] asked;

    @Override
    public VideoFrame.Buffer cropAndScale(int x, int y, int w, int h, int sw, int sh) {
      asked = new int[]{x, y, w, h, sw, sh};
      return new Buffer();
    }
  }

  @Test
  public void adaptsCropScaleAndTimeAndKeepsRotation() {
    Buffer source = new Buffer();
    VideoFrame frame = new VideoFrame(source, 90, 1000L);
    VideoFrame adapted = VideoFrameAdapter.adaptFrame(frame,
        new VideoProcessor.FrameAdaptationParameters(10, 20, 640, 480, 320, 240, 5000L, false));
    // The six values come in the parameters' argument order: crop x, y, width and height, then
    // scaled width and height.
    assertArrayEquals(new int[]{10, 20, 640, 480, 320, 240}, source.asked);
    assertEquals(90, adapted.getRotation());
    assertEquals(5000L, adapted.getTimestampNs());
    // Checks that the adapted frame holds a recording Buffer, the type that cropAndScale returns.
    assertSame(Buffer.class, adapted.getBuffer().getClass());
  }

  @Test
  public void dropsTheFrameWhenAsked() {
    Buffer source = new Buffer();
    assertNull(VideoFrameAdapter.adaptFrame(new VideoFrame(source, 0, 1L),
        new VideoProcessor.FrameAdaptationParameters(0, 0, 1, 1, 1, 1, 1L, true)));
    assertNull(source.asked);
  }
}
