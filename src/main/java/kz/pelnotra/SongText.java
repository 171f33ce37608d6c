/*
 * Fragment that shows a song's lyrics with previous, play/pause and next buttons and a seek bar,
 * and controls MusicService by starting it with intent actions. A boolean preference records
 * whether the service already holds the song list; while it is false, the first press sends the
 * list from MainActivity.songs with STARTFOREGROUND_ACTION ahead of the action itself. Play state,
 * duration and position come straight from the service's static PlayerControl, and the current
 * index from its static cur. The seek bar and both labels count whole seconds.
 */
package kz.pelnotra;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SongText extends Fragment implements View.OnClickListener {

    TextView curPosition, finalPosition, text;
    ImageView prev, playPause, next;
    SeekBar seekBar;
    SharedPreferences sh;
    /**
     * Runs the once-a-second position refresh on the main thread; clearing its messages stops the
     * loop.
     */
    final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.songs_text, null);
        sh = PreferenceManager.getDefaultSharedPreferences(getActivity());

        text = (TextView) v.findViewById(R.id.song_text);
        prev = (ImageView) v.findViewById(R.id.prev);
        playPause = (ImageView) v.findViewById(R.id.playPause);
        next = (ImageView) v.findViewById(R.id.next);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        curPosition = (TextView) v.findViewById(R.id.curPosition);
        finalPosition = (TextView) v.findViewById(R.id.finalPosition);

        prev.setOnClickListener(this);
        playPause.setOnClickListener(this);
        next.setOnClickListener(this);

        // With no running service there is no player to read, so the controls show zeros and
        // playback will start from the first song.
        if(!isOpenedService()) {
            MusicService.cur = 0;
            setDefaultController();
        } else {
            setController();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a seek; the refresh loop's own setProgress calls report
                // fromUser as false and are ignored.
                if(fromUser) {
                    seekBar.setProgress(progress);
                    Intent intent = new Intent(getActivity(), MusicService.class);
                    intent.putExtra("seekto", progress);
                    intent.setAction(Constants.ACTION.SEEKTO_ACTION);
                    getActivity().startService(intent);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        // With no songs fetched there is nothing to play.
        if (MainActivity.songs.isEmpty())
            return;
        switch (v.getId()) {
            case R.id.prev:
                pressedPrev();
                break;
            case R.id.playPause:
                pressedPlayAndPause();
                break;
            case R.id.next:
                pressedNext();
                break;
        }
    }

    public void setDefaultController() {
        playPause.setImageResource(R.drawable.ic_play);
        seekBar.setMax(0);
        seekBar.setProgress(0);
        curPosition.setText("00:00");
        finalPosition.setText("00:00");
    }

    public void setController() {
        if(MusicService.playerControl.isPlaying())
            playPause.setImageResource(R.drawable.ic_pause);
        else
            playPause.setImageResource(R.drawable.ic_play);

        // Duration is in milliseconds and the bar in seconds, so a 200500 ms song gives a maximum
        // of 200.
        seekBar.setMax(MusicService.playerControl.getDuration() / 1000);
        finalPosition.setText(getInSecond(MusicService.playerControl.getDuration() / 1000));
        // Starts a self-repeating once-a-second refresh of the position, in place of one already
        // running; it stops when the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Called on the main thread, so run executes at once and then reposts itself every 1000
        // ms.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MusicService.playerControl != null) {
                    int currentPosition = MusicService.playerControl.getCurrentPosition() / 1000;
                    seekBar.setProgress(currentPosition);
                    curPosition.setText(getInSecond(currentPosition));
                }
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    public void changePlayToPause() {
        playPause.setImageResource(R.drawable.ic_pause);
    }

    public void changePauseToPlay() {
        playPause.setImageResource(R.drawable.ic_play);
    }

    private void pressedNext() {
        Intent intent = new Intent(getActivity(), MusicService.class);
        // The same intent is sent twice: first with the song list to set the service up, then
        // relabelled as NEXT_ACTION, and the service handles them in that order.
        if(!isOpenedService()) {
            sh.edit().putBoolean("isOpenedService", true).apply();
            SongWrapper sw = new SongWrapper(MainActivity.songs);
            intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            intent.putExtra("song info", sw);
            getActivity().startService(intent);
        }
        intent.setAction(Constants.ACTION.NEXT_ACTION);
        getActivity().startService(intent);
    }

    private void pressedPlayAndPause() {
        // On first use the list is sent, and then START_ACTION plays the song at cur, which
        // onCreateView set to 0; later presses only toggle.
        if(!isOpenedService()) {
            sh.edit().putBoolean("isOpenedService", true).apply();
            SongWrapper sw = new SongWrapper(MainActivity.songs);
            Intent ins = new Intent(getActivity(), MusicService.class);
            ins.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            ins.putExtra("song info", sw);
            getActivity().startService(ins);
            ins.setAction(Constants.ACTION.START_ACTION);
            getActivity().startService(ins);
        } else {
            Intent intent = new Intent(getActivity(), MusicService.class);
            intent.setAction(Constants.ACTION.PLAY_ACTION);
            getActivity().startService(intent);
        }
    }

    private void pressedPrev() {
        Intent intent = new Intent(getActivity(), MusicService.class);
        if (!isOpenedService()) {
            sh.edit().putBoolean("isOpenedService", true).apply();
            SongWrapper sw = new SongWrapper(MainActivity.songs);
            intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            intent.putExtra("song info", sw);
            // As in pressedNext, the song list goes first, so the service has a player after prev.
            getActivity().startService(intent);
        }
        intent.setAction(Constants.ACTION.PREV_ACTION);
        getActivity().startService(intent);
    }

    /**
     * Formats seconds as zero-padded minutes and seconds: 125 gives "02:05". Minutes are not
     * capped, so 6000 gives "100:00".
     */
    private String getInSecond(int sec) {
        String res = "";
        if(sec / 60 < 10)
            res += "0";
        res += sec / 60;
        res += ":";
        if(sec % 60 < 10)
            res += "0";
        res += sec % 60;
        return res;
    }

    /**
     * The press handlers here set the flag, and the service's stop action clears it.
     */
    public boolean isOpenedService() {
        return sh.getBoolean("isOpenedService", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop so it no longer touches the views of a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires cur to be a valid index into MainActivity.songs; -1 would throw here. A feed
        // that failed leaves no song to show.
        if (MainActivity.songs.isEmpty())
            return;
        getActivity().setTitle(MainActivity.songs.get(MusicService.cur).getTitle());
        // The lyrics are stored as HTML and rendered to styled text.
        text.setText(Html.fromHtml(MainActivity.songs.get(MusicService.cur).getText()));
    }
}
