package com.google.android.exoplayer.upstream;

/**
 * Part of the stand-in for ExoPlayer r1, which no registry serves here: where a stream's bytes
 * come from.
 */
public interface DataSource {
}
