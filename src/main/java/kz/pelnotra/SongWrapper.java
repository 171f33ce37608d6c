/*
 * Serializable holder that lets the song list travel to MusicService as an intent extra, handing
 * back the same list reference it was given.
 */
package kz.pelnotra;

import java.io.Serializable;
import java.util.ArrayList;

public class SongWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<Song> songDetails;

    public SongWrapper(ArrayList<Song> sl){
        this.songDetails = sl;
    }

    public ArrayList<Song> getSongDetails(){
        return this.songDetails;
    }

}
