/*
 * Broadcast receiver that, for any intent it receives, reads the stored access token and asks
 * AppManager to restart the fleet tracker only when that token is non-blank. Exceptions from
 * reading the token or restarting are printed and swallowed, so onReceive always returns normally.
 */
package obvalin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import obvalin.appdata.AppManager
import obvalin.appdata.Dependencies

/** Starts the service again on boot completed if an access token is stored.*/
class BootCompletedReceiver : BroadcastReceiver() {
    private val tag = BootCompletedReceiver::class.java.name
    override fun onReceive(context: Context, intent: Intent) {
        obvalin.utility.logError(tag, "====starting service...")
        try {
            val accessToken = Dependencies.getAccessToken(context)
            // trim makes a token made only of whitespace count as absent, so nothing is restarted.
            if (accessToken.trim().isNotEmpty()) {
                obvalin.utility.logError(tag, "==== service started")
                AppManager.getInstance().restartFleetTracker(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
