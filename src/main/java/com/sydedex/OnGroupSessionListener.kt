package com.sydedex

/**
 * Group listener
 */
interface OnGroupSessionListener {
    /**
     * Session created
     */
    fun onSessionCreated(transactionId: String)

    /**
     * Function called when some error happens.
     */
    fun onSessionError(error: String)

    /**
     * Session started
     */
    fun onSessionStarted(transactionId: String)

    /**
     * Session ends
     */
    fun onSessionEnded(transactionId: String)
}
