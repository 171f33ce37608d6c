package kz.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.ArtistSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void site() throws Exception {
        ArtistSite.start();
    }

    @Test
    public void showsTheSitesSongs() throws Exception {
        MainActivity.songs.clear();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < 100 && MainActivity.songs.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) activity.findViewById(R.id.song_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("http://www.artist-site.example/media/akeme%202016.mp3", MainActivity.songs.get(1).getUrl());
        assertEquals("http://www.artist-site.example/media/almaty.mp3", MainActivity.songs.get(3).getUrl());
        assertEquals("Сағыныш", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.song_title)).getText().toString());
    }
}
