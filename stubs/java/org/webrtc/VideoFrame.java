/*
 * Stand-in for WebRTC's org.webrtc.VideoFrame (google-webrtc is not served; the served builds
 * hold Android .so files only): a buffer with its rotation and time stamp.
 */
package org.webrtc;

public class VideoFrame {

    /** The pixels of a frame. */
    public interface Buffer {
        /** A new buffer holding the given crop of this one, scaled to the given size. */
        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
