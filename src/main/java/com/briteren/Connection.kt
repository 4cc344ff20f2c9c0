/*
 * Bundles STUN and TURN server lists, TURN login, SDP constraints and a WebRTC factory; only the
 * constraints can be reassigned.
 */
package com.briteren

import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory

data class Connection(
    val stunServers: ArrayList<String>?,
    val turnServers: ArrayList<String>?,
    var sdpConstraints: MediaConstraints?,
    val turnUserName: String?,
    val turnCredential: String?,
    val peerConnectionFactory: PeerConnectionFactory?
)
