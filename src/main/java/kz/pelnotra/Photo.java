package kz.pelnotra;

/**
 * A photo of the feed; MainActivity only declares a field of this type.
 */
public class Photo {
}
