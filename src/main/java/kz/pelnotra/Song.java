package kz.pelnotra;

import java.io.Serializable;

/**
 * One song of the feed: its title, the mp3 url and the song text. Serializable, since the list
 * travels to MusicService inside SongWrapper.
 */
public class Song implements Serializable {

    /**
     * Kept at 1 so that field-compatible changes still read lists serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    private String title, url, text;

    public Song(String title, String url, String text) {
        this.title = title;
        this.url = url;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
