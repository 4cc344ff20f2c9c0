/*
 * Builds meeting URLs from the configured base URL and a room name, and generates random lowercase
 * strings.
 */
package com.briteren

import java.security.SecureRandom

object Links {

    fun buildMeetingUrl(type:String, roomName:String):String
    {
        var configs:BriteRenConfig =BriteRenConfig.getInstance()
        var url = configs.getBaseUrl()+"/"+roomName
        // For AUDIO calls, a fragment is appended that sets the meeting config to start with video
        // muted.
        if (type == "AUDIO"){
            url += "#config.startWithVideoMuted=true"
        }
        return url
    }


    public fun generateRandomString(): String {
        val rand = SecureRandom()
        val len = 10
        var randomString = ""
        var s =StringBuilder(len)
        val str = "qwertyuiopasdfghjklzxcvbnm"
        // Each of the 10 characters is drawn from the 26 lowercase letters using SecureRandom.
        for (i in 0 until len) {
            s.append(str[rand.nextInt(str.length)])
        }
        randomString = s.toString()
        return randomString
    }

}
