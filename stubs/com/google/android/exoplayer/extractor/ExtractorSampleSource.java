package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: the stream to play;
 * MediaPlayer does the loading and buffering.
 */
public class ExtractorSampleSource {

    private final Uri uri;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
