/*
 * Drives the song list, MusicService, its notification and the song text screen against the site's
 * songs feed. Clicks go through tap, press or pressInNotification, each followed by runServices.
 * runServices hands the queued intents to the one MusicService kept in AppTest and drops it once
 * it stops itself. The static MusicService.cur and playerControl then show what plays. playing
 * reaches into the service's player by reflection, so a test can check that a replaced MediaPlayer
 * was released.
 */
package kz.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Each stream lasts 75 s, as AppTest sets, which fixes the times checked below.
 */
public class SongsTest extends AppTest {

    MainActivity main;
    ListView list;

    void startList() throws Exception {
        main = start(new Intent());
        list = (ListView) main.findViewById(R.id.song_list);
    }

    /**
     * Builds a fresh row view on each call, so icons and colours show the current state rather
     * than a recycled view.
     */
    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the resource the icon's drawable was created from, e.g. R.drawable.ic_pause for the
     * playing row.
     */
    static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The click only queues an intent; runServices delivers it.
     */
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
        // Applying the RemoteViews builds real buttons whose clicks send the notification's
        // intents, which runServices then delivers.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        runServices();
    }

    /** The MediaPlayer under the service's current ExoPlayer. */
    MediaPlayer playing() throws Exception {
        // Reflects on the fields player and mediaPlayer; renaming either makes this throw
        // NoSuchFieldException.
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        Field media = player.getType().getDeclaredField("mediaPlayer");
        media.setAccessible(true);
        return (MediaPlayer) media.get(player.get(service.get()));
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSitesSongsSortedWithJoinedUrls() throws Exception {
        startList();
        // Four songs in sorted order; the urls are joined to the site's address, with a space
        // encoded as %20.
        assertEquals(4, list.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (Song s : MainActivity.songs)
            titles.add(s.getTitle());
        assertEquals(Arrays.asList("Алматы", "Әкеме", "Белая река", "Сағыныш"), titles);
        assertEquals("http://www.artist-site.example/media/almaty.mp3", MainActivity.songs.get(0).getUrl());
        assertEquals("http://www.artist-site.example/media/akeme%202016.mp3", MainActivity.songs.get(1).getUrl());
        assertEquals("Әкеме", ((TextView) row(1).findViewById(R.id.song_title)).getText().toString());
        // Rows alternate between the listview0 and listview1 backgrounds.
        assertEquals(app.getColor(R.color.listview0), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(app.getColor(R.color.listview1), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(R.drawable.ic_play, icon(row(0), R.id.play_image));
    }

    @Test
    public void tappingARowPlaysItAndTappingAgainPausesAndResumes() throws Exception {
        startList();
        // Tapping row 2 plays it, and tapping the same row again toggles pause and play; only that
        // row shows the pause icon.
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
        // The foreground notification uses the status_bar layout.
        assertEquals(R.layout.status_bar, n.contentView.getLayoutId());
        MediaPlayer first = playing();
        // Next releases the old MediaPlayer to END and plays song 1.
        pressInNotification(R.id.status_bar_next);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(1, MusicService.cur);
        assertEquals(R.drawable.ic_pause, icon(row(1), R.id.play_image));
        pressInNotification(R.id.status_bar_play);
        assertFalse(MusicService.playerControl.isPlaying());
        // The posted notification, not only the service's last one, must show the play icon once
        // paused.
        View shown = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE).contentView.apply(app, new FrameLayout(app));
        assertEquals(R.drawable.ic_play, icon(shown, R.id.status_bar_play));
        pressInNotification(R.id.status_bar_play);
        // 76 s passes the 75 s stream, so the song ends and the service moves on to index 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(76));
        assertEquals(2, MusicService.cur);
        MediaPlayer last = playing();
        // Collapse releases the player and stops the service, which runServices then destroys and
        // nulls; isOpenedService turns false.
        pressInNotification(R.id.status_bar_collapse);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertEquals(null, service);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenedService", true));
        assertEquals(R.drawable.ic_play, icon(row(2), R.id.play_image));
        // A new tap after collapse starts playback again.
        tap(2);
        assertTrue(MusicService.playerControl.isPlaying());
        ServiceController<MusicService> restarted = Robolectric.buildService(MusicService.class).create();
        // A null intent, as after a system restart, makes a fresh service stop itself.
        restarted.get().onStartCommand(null, 0, 0);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }

    @Test
    public void prevAndNextWrapAroundAtBothEnds() throws Exception {
        startList();
        tap(0);
        // With four songs, prev from 0 wraps to 3, and next from 3 wraps back to 0.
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
        // 75000 ms is shown as minutes and seconds, 01:15, while the bar's max is in seconds.
        assertEquals("01:15", text(R.id.finalPosition));
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
        assertEquals(75, seekBar.getMax());
        // A user move to 30 s makes the screen send a seek; after one second of playback the
        // position reads 00:31.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:31", text(R.id.curPosition));
        press(R.id.playPause);
        assertEquals(R.drawable.ic_play, icon(main.getWindow().getDecorView(), R.id.playPause));
        // While paused, next changes the title and text, but the bar stays still for 3 s.
        int stopped = seekBar.getProgress();
        press(R.id.next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stopped, seekBar.getProgress());
        assertEquals("Белая река", main.getTitle().toString());
        assertTrue(text(R.id.song_text).startsWith("Белая река течёт"));
        press(R.id.prev);
        assertEquals("Әкеме", main.getTitle().toString());
        pressInNotification(R.id.status_bar_collapse);
        // Collapse resets the shown length to 00:00.
        assertEquals("00:00", text(R.id.finalPosition));
    }

    @Test
    public void prevOnAFreshSongTextPlaysTheLastSong() throws Exception {
        startList();
        press(R.id.tmusic_text);
        // With nothing played yet (cur -1), prev starts the last song, index 3.
        press(R.id.prev);
        assertEquals(3, MusicService.cur);
        assertEquals("Сағыныш", main.getTitle().toString());
        press(R.id.playPause);
        assertFalse(MusicService.playerControl.isPlaying());
        // The list row of that song shows play after the pause.
        press(R.id.tmusic);
        assertEquals(R.drawable.ic_play, icon(row(3), R.id.play_image));
    }

    @Test
    public void aFailedFeedClosesTheDialogAndLeavesNothingToPlay() throws Exception {
        siteLacks(31);
        // Built directly, because start() would wait for songs that never come while feed 31
        // answers 404.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = activity.get();
        idleUntil(() -> !progress().isShowing());
        assertFalse(progress().isShowing());
        press(R.id.tmusic_text);
        // With no songs, play/pause must not start MusicService.
        press(R.id.playPause);
        assertEquals(null, service);
    }

    @Test
    public void sortPutsKazakhLettersRightAfterTheirBaseLetters() throws Exception {
        MainActivity.songs.clear();
        for (String t : new String[]{"Ыбырай", "Ірге", "Ұлан", "Уақыт", "Өрік", "Отан", "Қала", "Кеш", "Ғасыр", "Гүл", "Әже", "Ана"})
            MainActivity.songs.add(new Song(t, "/a.mp3", ""));
        // sortByName is private and sorts the static songs list, so a bare MainActivity is enough
        // to call it.
        Method sort = MainActivity.class.getDeclaredMethod("sortByName");
        sort.setAccessible(true);
        sort.invoke(new MainActivity());
        List<String> titles = new ArrayList<>();
        for (Song s : MainActivity.songs)
            titles.add(s.getTitle());
        // Each Kazakh letter follows its base letter: Ә after А, Ғ after Г, Қ after К, Ө after О,
        // Ұ after У, and І after Ы, which puts Ірге last.
        assertEquals(Arrays.asList("Ана", "Әже", "Гүл", "Ғасыр", "Кеш", "Қала", "Отан", "Өрік", "Уақыт", "Ұлан", "Ыбырай", "Ірге"), titles);
    }
}
