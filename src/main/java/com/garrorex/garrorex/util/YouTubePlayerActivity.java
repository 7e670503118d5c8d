package com.garrorex.garrorex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrorex.esporta.R;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

/**
 * Plays the video whose id is in the "url" extra in the standalone video player, then closes.
 */
public class YouTubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoId = getIntent().getStringExtra("url");
        if (videoId != null && videoId.length() > 0) {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.youtubeKey), videoId);
            try {
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
        finish();
    }
}
