// Stand-in for YouTubeIntents of the YouTube Android Player API (not served): builds the plain
// ACTION_VIEW watch intent for a video and checks whether any installed activity handles it.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    public static boolean canResolvePlayVideoIntent(Context context) {
        return watchIntent("").resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        return watchIntent(videoId).putExtra("force_fullscreen", fullscreen).putExtra("finish_on_ended", finishOnEnd);
    }

    private static Intent watchIntent(String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
