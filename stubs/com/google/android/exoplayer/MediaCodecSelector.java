package com.google.android.exoplayer;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: the codec choice, left
 * to MediaPlayer.
 */
public class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
