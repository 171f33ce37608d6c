package kz.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SongsTest extends AppTest {

    MainActivity main;
    ListView list;

    void startList() throws Exception {
        main = start(new Intent());
        list = (ListView) main.findViewById(R.id.song_list);
    }

    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void tap(int position) {
        list.performItemClick(row(position), position, 0);
        runServices();
    }

    void press(int id) {
        main.findViewById(id).performClick();
        runServices();
    }

    /** Clicks a button of the service's notification, as the status bar would. */
    void pressInNotification(int id) {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        n.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        runServices();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSitesSongsSortedWithJoinedUrls() throws Exception {
        startList();
        assertEquals(4, list.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (Song s : MainActivity.songs)
            titles.add(s.getTitle());
        assertEquals(Arrays.asList("Алматы", "Әкеме", "Белая река", "Сағыныш"), titles);
        assertEquals("http://www.artist-site.example/media/almaty.mp3", MainActivity.songs.get(0).getUrl());
        assertEquals("http://www.artist-site.example/media/akeme%202016.mp3", MainActivity.songs.get(1).getUrl());
        assertEquals("Әкеме", ((TextView) row(1).findViewById(R.id.song_title)).getText().toString());
        assertEquals(app.getColor(R.color.listview0), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(app.getColor(R.color.listview1), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(R.drawable.ic_play, icon(row(0), R.id.play_image));
    }

    @Test
    public void tappingARowPlaysItAndTappingAgainPausesAndResumes() throws Exception {
        startList();
        tap(2);
        assertEquals(2, MusicService.cur);
        assertTrue(MusicService.playerControl.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(row(2), R.id.play_image));
        assertEquals(R.drawable.ic_play, icon(row(1), R.id.play_image));
        tap(2);
        assertFalse(MusicService.playerControl.isPlaying());
        assertEquals(R.drawable.ic_play, icon(row(2), R.id.play_image));
        tap(2);
        assertTrue(MusicService.playerControl.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(row(2), R.id.play_image));
    }

    @Test
    public void notificationButtonsDriveTheServiceAndAnEndedSongMovesOn() throws Exception {
        startList();
        tap(0);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.status_bar, n.contentView.getLayoutId());
        pressInNotification(R.id.status_bar_next);
        assertEquals(1, MusicService.cur);
        assertEquals(R.drawable.ic_pause, icon(row(1), R.id.play_image));
        pressInNotification(R.id.status_bar_play);
        assertFalse(MusicService.playerControl.isPlaying());
        View shown = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE).contentView.apply(app, new FrameLayout(app));
        assertEquals(R.drawable.ic_play, icon(shown, R.id.status_bar_play));
        pressInNotification(R.id.status_bar_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(76));
        assertEquals(2, MusicService.cur);
        pressInNotification(R.id.status_bar_collapse);
        assertEquals(null, service);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenedService", true));
        assertEquals(R.drawable.ic_play, icon(row(2), R.id.play_image));
        tap(2);
        assertTrue(MusicService.playerControl.isPlaying());
    }

    @Test
    public void prevAndNextWrapAroundAtBothEnds() throws Exception {
        startList();
        tap(0);
        pressInNotification(R.id.status_bar_prev);
        assertEquals(3, MusicService.cur);
        pressInNotification(R.id.status_bar_next);
        assertEquals(0, MusicService.cur);
    }

    @Test
    public void songTextShowsTheSongFollowsTheServiceAndSeeks() throws Exception {
        startList();
        tap(1);
        press(R.id.tmusic_text);
        assertEquals("Әкеме", main.getTitle().toString());
        assertTrue(text(R.id.song_text).startsWith("Әкем менің"));
        assertEquals("01:15", text(R.id.finalPosition));
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
        assertEquals(75, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:31", text(R.id.curPosition));
        press(R.id.playPause);
        assertEquals(R.drawable.ic_play, icon(main.getWindow().getDecorView(), R.id.playPause));
        press(R.id.next);
        assertEquals("Белая река", main.getTitle().toString());
        assertTrue(text(R.id.song_text).startsWith("Белая река течёт"));
        press(R.id.prev);
        assertEquals("Әкеме", main.getTitle().toString());
        pressInNotification(R.id.status_bar_collapse);
        assertEquals("00:00", text(R.id.finalPosition));
    }

    @Test
    public void sortPutsKazakhLettersRightAfterTheirBaseLetters() throws Exception {
        MainActivity.songs.clear();
        for (String t : new String[]{"Ыбырай", "Ірге", "Ұлан", "Уақыт", "Өрік", "Отан", "Қала", "Кеш", "Ғасыр", "Гүл", "Әже", "Ана"})
            MainActivity.songs.add(new Song(t, "/a.mp3", ""));
        Method sort = MainActivity.class.getDeclaredMethod("sortByName");
        sort.setAccessible(true);
        sort.invoke(new MainActivity());
        List<String> titles = new ArrayList<>();
        for (Song s : MainActivity.songs)
            titles.add(s.getTitle());
        assertEquals(Arrays.asList("Ана", "Әже", "Гүл", "Ғасыр", "Кеш", "Қала", "Отан", "Өрік", "Уақыт", "Ұлан", "Ыбырай", "Ірге"), titles);
    }
}
