package com.syterio.mec.utils

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

object XMLUtils {

    // Video API address; tests point it at a local server.
    var videoApiUrl = "https://www.googleapis.com/youtube/v3/"

    /**
     * Blocking call: run it off the main thread. Returns the playlist items JSON, or a text
     * holding "Can't connect to server" when the request fails or is refused.
     */
    fun getTSSVideoPlayList(developerKey: String, playlistId: String): String {
        // The builder percent-encodes each query value. A malformed videoApiUrl makes HttpUrl.get
        // throw here, before the try.
        val url = HttpUrl.get(videoApiUrl + "playlistItems").newBuilder()
            .addQueryParameter("part", "snippet")
            .addQueryParameter("maxResults", "50")
            .addQueryParameter("playlistId", playlistId)
            .addQueryParameter("key", developerKey)
            .build()
        return try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                // Both failure texts start alike, whether the server answered with an error code
                // or could not be reached.
                if (it.isSuccessful) it.body()!!.string() else "Can't connect to server: HTTP ${it.code()}"
            }
        } catch (e: Exception) {
            "Can't connect to server: $e"
        }
    }
}
