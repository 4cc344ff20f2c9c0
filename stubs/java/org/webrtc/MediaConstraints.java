/*
 * Stand-in for WebRTC's org.webrtc.MediaConstraints (google-webrtc is not served): the code
 * only holds a reference to one, so the type is all there is.
 */
package org.webrtc;

public class MediaConstraints {
}
