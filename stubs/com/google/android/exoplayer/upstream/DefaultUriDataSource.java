package com.google.android.exoplayer.upstream;

import android.content.Context;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: reads http(s) and local
 * Uris; MediaPlayer does the reading.
 */
public class DefaultUriDataSource implements DataSource {

    public DefaultUriDataSource(Context context, String userAgent) {
    }
}
