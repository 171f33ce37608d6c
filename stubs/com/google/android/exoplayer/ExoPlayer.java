/*
 * Plays the stream of the first renderer given to prepare through MediaPlayer, and reports
 * readiness, completion and errors to the listeners; play-when-ready is stored and applied once
 * preparation finishes.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1, which no registry serves here: the calls MusicService makes, with
 * r1's state numbers, played by android.media.MediaPlayer.
 */
public class ExoPlayer {

    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        /**
         * The renderer count is ignored in this stub, unlike r1, which sizes its renderer arrays
         * with it.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady, prepared;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady)
                mp.start();
            report(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> report(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(renderers[0].uri.toString());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            error(new ExoPlaybackException(e));
        }
    }

    private void report(int state) {
        for (Listener l : listeners)
            l.onPlayerStateChanged(playWhenReady, state);
    }

    private void error(ExoPlaybackException e) {
        for (Listener l : listeners)
            l.onPlayerError(e);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && playWhenReady)
            mediaPlayer.start();
        else if (prepared)
            mediaPlayer.pause();
        for (Listener l : listeners)
            l.onPlayWhenReadyCommitted();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (prepared)
            mediaPlayer.seekTo((int) positionMs);
    }

    /** The length in ms, or -1 (r1's UNKNOWN_TIME) before the stream is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
