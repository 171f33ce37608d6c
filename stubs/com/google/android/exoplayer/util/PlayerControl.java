package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: media controls on a
 * player; as in r1, playing means play-when-ready is set.
 */
public class PlayerControl {

    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) {
        this.player = player;
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void seekTo(int timeMillis) {
        player.seekTo(timeMillis);
    }

    public int getDuration() {
        // Gives -1 before preparing, whereas r1's PlayerControl gives 0.
        return (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }
}
