/*
 * Shows the song list held in MainActivity.songs and turns row taps into intents for MusicService.
 * The first tap starts the service in the foreground, with the songs wrapped as an extra. An
 * "isOpenedService" flag in the default SharedPreferences records that this start has happened.
 * After that, each tap either resends PLAY_ACTION for the row already current or moves the static
 * MusicService.cur to the tapped row and sends START_ACTION. The adapter reads cur, the same flag
 * and the player state to give each row a pause or play icon.
 */
package kz.pelnotra;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SongsList extends Fragment implements AdapterView.OnItemClickListener {

    ListView song_list;
    SongAdapter songAdt;
    SharedPreferences sh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.songs_list, null);
        // Must be set here, before any click, because isOpenedService and the adapter's getView
        // both read it.
        sh = PreferenceManager.getDefaultSharedPreferences(getActivity());
        song_list = (ListView) view.findViewById(R.id.song_list);
        // The adapter keeps the list reference it is given, so changes to MainActivity.songs show
        // up once it is notified; getAdapter hands it out for that.
        songAdt = new SongAdapter(getActivity(), MainActivity.songs);
        song_list.setAdapter(songAdt);
        song_list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // First click starts the service in the foreground with the song list
        if (!isOpenedService()) {
            // The flag is stored before the start intent goes out, and this code never sets it
            // back to false, so later fragments skip the foreground start.
            sh.edit().putBoolean("isOpenedService", true).apply();
            SongWrapper songWrapper = new SongWrapper(MainActivity.songs);
            Intent serviceIntent = new Intent(getActivity(), MusicService.class);
            serviceIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            serviceIntent.putExtra("song info", songWrapper);
            getActivity().startService(serviceIntent);
        }
        // A closed service has no player left to pause, so the row is started again.
        if (MusicService.cur == position && MusicService.playerControl != null) {
            Intent serviceIntent = new Intent(getActivity(), MusicService.class);
            serviceIntent.setAction(Constants.ACTION.PLAY_ACTION);
            getActivity().startService(serviceIntent);
        } else {
            // cur already holds the tapped row when START_ACTION is sent, and getView uses the
            // same value to pick the pause icon.
            MusicService.cur = position;
            Intent serviceIntent = new Intent(getActivity(), MusicService.class);
            serviceIntent.setAction(Constants.ACTION.START_ACTION);
            getActivity().startService(serviceIntent);
        }
    }

    public boolean isOpenedService() {
        // Returns false when the key has never been written.
        return sh.getBoolean("isOpenedService", false);
    }

    public SongAdapter getAdapter() {
        return songAdt;
    }

    public class SongAdapter extends BaseAdapter {

        private ArrayList<Song> songs;
        private LayoutInflater songInf;

        public SongAdapter(Context c, ArrayList<Song> theSongs) {
            songs = theSongs;
            songInf = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, because convertView is never reused.
            LinearLayout songLay = (LinearLayout) songInf.inflate
                    (R.layout.item_song, parent, false);
            // Rows alternate colours: rows 0, 2 and 4 use listview0, and rows 1, 3 and 5 use
            // listview1.
            if (position % 2 == 0) {
                songLay.setBackgroundResource(R.color.listview0);
            } else {
                songLay.setBackgroundResource(R.color.listview1);
            }

            ImageView playView = (ImageView) songLay.findViewById(R.id.play_image);
            TextView songView = (TextView) songLay.findViewById(R.id.song_title);

            Song currSong = songs.get(position);

            // The title is parsed as HTML, so tags and entities in it render as formatted text.
            songView.setText(Html.fromHtml(currSong.getTitle()));

            // The pause icon needs all three conditions; the && chain checks them left to right
            // and stops at the first false one.
            if (position == MusicService.cur && isOpenedService() && MusicService.playerControl.isPlaying()) {
                playView.setImageResource(R.drawable.ic_pause);
            } else {
                playView.setImageResource(R.drawable.ic_play);
            }

            return songLay;
        }
    }
}
