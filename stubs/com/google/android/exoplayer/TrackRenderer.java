package com.google.android.exoplayer;

import android.net.Uri;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: a renderer, which
 * here only hands the stream's Uri on to the player.
 */
public abstract class TrackRenderer {

    final Uri uri;

    protected TrackRenderer(Uri uri) {
        this.uri = uri;
    }
}
