/*
 * Handles a tapped notification. When its payload JSON carries the chat-message flag, it saves
 * open_chat as true in Prefs. In every case it then closes itself and starts DriverSplashActivity.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.datastructure.PushFlags
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity
import product.clicklabs.jugnoo.driver.utils.Prefs

class PushClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("payload")) {
            val jsonStr = intent.getStringExtra("payload")
            try {
                val jsonObject = JSONObject(jsonStr!!)
                val flag = jsonObject.getInt("flag")
                if (flag == PushFlags.CHAT_MESSAGE.kOrdinal) {
                    Prefs.with(this@PushClickActivity).save("open_chat", true)
                }
            } catch (e: Exception) {
            }

        }
        finish()
        val intent = Intent(this@PushClickActivity, DriverSplashActivity::class.java)
        startActivity(intent)
    }
}
