package com.sydedex

import org.json.JSONObject

/**
 * Callbacks for messages received on a channel.
 */
interface FayeCallDate {
    /**
     * Message received
     */
    fun onMessageReceived(data: JSONObject, msg: String, channel: String)

    /**
     * On message
     */
    fun onMessage(data: JSONObject, msg: String, channel: String)

    /**
     * Is connected
     */
    val isConnected: Boolean
}
