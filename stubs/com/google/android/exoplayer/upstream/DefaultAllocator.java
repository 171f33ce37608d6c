package com.google.android.exoplayer.upstream;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: the buffer allocator;
 * MediaPlayer keeps its own buffers.
 */
public class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
