package com.google.android.exoplayer;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: a playback failure.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
