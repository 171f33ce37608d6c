/*
 * Foreground Android service that plays a list of songs by URL through ExoPlayer, driven entirely
 * by intent actions sent from the app's UI and from the buttons of its custom notification.
 * STARTFOREGROUND_ACTION must arrive first: it stores the song list and builds the notification
 * whose RemoteViews later methods update, before any start, prev or next creates a player. The
 * index of the current song and the player's control object are static, so the UI fragment reads
 * them directly. Changes go back to the UI as local broadcasts carrying a short message string.
 */
package kz.pelnotra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;

public class MusicService extends Service implements ExoPlayer.Listener {

    private final String TAG = "tag";
    /**
     * Replaced by each startSong and set to null on destroy, so readers outside the service must
     * expect null.
     */
    public static PlayerControl playerControl;
    private ArrayList<Song> songs;
    private ExoPlayer player;
    /**
     * True once the "new" broadcast has gone out for the current track; every track change resets
     * it so the next READY state announces the song exactly once.
     */
    private boolean updated;
    /**
     * Index into songs of the current track; -1 means none chosen yet, and SongText sets it to 0
     * before the first start.
     */
    public static int cur = -1;
    RemoteViews views;
    Notification status;
    LocalBroadcastManager broadcaster;
    SharedPreferences sh;

    /**
     * Toast texts indexed by action: previous first, then the two play/pause outcomes, then next.
     */
    String toast[] = {"Алдыңғы ән", "Ән жүргізілді", "Ән тоқтатылды", "Келесі ән"};

    @Override
    public void onCreate() {
        super.onCreate();
        songs = new ArrayList<Song>();
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and no songs are left
        // to play.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // Each action string is compared in turn; an unmatched action does nothing and only
        // returns START_STICKY.
        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            SongWrapper songWrapper = (SongWrapper)intent.getSerializableExtra("song info");
            songs = songWrapper.getSongDetails();
            showNotification();
        } else if (intent.getAction().equals(Constants.ACTION.START_ACTION)) {
            updated = false;
            startSong(cur);
        } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
            Toast.makeText(this, toast[0], Toast.LENGTH_SHORT).show();
            sendResult("new_prev");
            playPrev();
            updated = false;
        } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            playPlayAndPause();
            // isPlaying is read after the toggle, so a player that is now playing gets the pause
            // icon and the "pause" message: the message names the button to show, not the new
            // state.
            if (playerControl.isPlaying()) {
                Toast.makeText(this, toast[1], Toast.LENGTH_SHORT).show();
                changePlayToPause();
                sendResult("pause");
            } else {
                Toast.makeText(this, toast[2], Toast.LENGTH_SHORT).show();
                changePauseToPlay();
                sendResult("play");
            }
        } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            Toast.makeText(this, toast[3], Toast.LENGTH_SHORT).show();
            sendResult("new_next");
            playNext();
            updated = false;
        } else if (intent.getAction().equals(Constants.ACTION.SEEKTO_ACTION)) {
            int sec = intent.getIntExtra("seekto", 0);
            // The seek bar works in whole seconds and the player in milliseconds, so 75 becomes
            // 75000.
            playerControl.seekTo(sec * 1000);
        } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            sendResult("stop");
            // Clearing this preference tells SongText that its next control press must resend the
            // song list with STARTFOREGROUND_ACTION.
            sh.edit().putBoolean("isOpenedService", false).apply();
            stopForeground(true);
            stopSelf();
        }
        return Service.START_STICKY;
    }

    private void showNotification() {
        views = new RemoteViews(getPackageName(), R.layout.status_bar);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(this, MusicService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        // All four service PendingIntents share request code 0 yet stay distinct, because their
        // intents differ in action and PendingIntent matching compares the action.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MusicService.class);
        closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        // The notification is built empty and then filled through its public fields, with the
        // custom layout as content view and the ongoing flag so it cannot be swiped away.
        status = new Notification.Builder(this).build();
        status.contentView = views;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = android.R.drawable.ic_media_play;
        status.contentIntent = pendingIntent;

        // The id must match the notify calls that swap the play/pause icon, or a second
        // notification would appear.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(player != null)
            player.release();
        // Cleared so the fragment's refresh loop sees null and stops reading a released player.
        playerControl = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendResult(String message) {
        // Receivers register for RESULT_COPA and read the text from MESSAGE_COPA; a null message
        // sends the broadcast without the extra.
        Intent intent = new Intent(Constants.COPA.RESULT_COPA);
        if(message != null)
            intent.putExtra(Constants.COPA.MESSAGE_COPA, message);
        broadcaster.sendBroadcast(intent);
    }

    private void changePauseToPlay() {
        views.setImageViewResource(R.id.status_bar_play,
                R.drawable.ic_play);
        status.contentView = views;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting the same Notification with the same id replaces the shown one with the
        // updated RemoteViews.
        mNotificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
    }

    private void changePlayToPause() {
        views.setImageViewResource(R.id.status_bar_play,
                R.drawable.ic_pause);
        status.contentView = views;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
    }

    public void playPlayAndPause() {
        if(playerControl.isPlaying())
            playerControl.pause();
        else
            playerControl.start();
    }

    /**
     * Steps back with wrap-around: with 3 songs, cur 0 becomes 3 and then 2, the last song.
     */
    public void playPrev() {
        if(cur == 0)
            cur = songs.size();
        cur --;
        startSong(cur);
    }

    /**
     * Steps forward with wrap-around: with 3 songs, cur 2 becomes -1 and then 0, the first song.
     */
    public void playNext() {
        if(cur == songs.size() - 1)
            cur = -1;
        cur ++;
        startSong(cur);
    }

    public void startSong(int pos) {
        // Each song gets a fresh player; the old one is released.
        if(player != null)
            player.release();
        // One renderer slot, matching the single audio renderer passed to prepare.
        player = ExoPlayer.Factory.newInstance(1);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        // TAG is passed as the user agent string for the HTTP requests.
        DataSource dataSource = new DefaultUriDataSource(this, TAG);
        // pos must be a valid index into songs. The source reads the song's URL in 64 KiB
        // allocations (65536 bytes) up to a 16 MiB buffer (16777216 bytes), which is 256
        // allocations.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(songs.get(pos).getUrl()), dataSource,
                new DefaultAllocator(64 * 1024), 16 * 1024 * 1024);
        TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        player.prepare(audioRenderer);
        // Playback begins once enough is buffered, and the notification icon switches to pause at
        // once; this needs showNotification to have run, so that views and status exist.
        player.setPlayWhenReady(true);
        changePlayToPause();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("tester", playWhenReady + " " + playbackState);
        // The song ended: advance automatically as if next were pressed.
        if(playbackState == ExoPlayer.STATE_ENDED) {
            Toast.makeText(this, "Келесі ән", Toast.LENGTH_SHORT).show();
            sendResult("new_next");
            playNext();
            updated = false;
        }

        // Announce the new song only once per track, not on every buffer-to-ready change.
        if(playbackState == ExoPlayer.STATE_READY && !updated) {
            sendResult("new");
            updated = true;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
    }
}
