/*
 * Hosts the main screen: a drawer and a tab row swap fragments in one container for the song list,
 * song text, video, info and about screens, and open a separate photo activity. On creation it
 * listens for push-registration results and starts the registration service when Play services is
 * available. It also fetches the song feed, sorts it into a shared static list, and applies the
 * stored language to menus and titles. The chosen field records the screen on show, and it decides
 * which fragment gets language changes and player broadcasts.
 */
package kz.pelnotra;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    TextView tmusic, tmusic_text, tvideo, kz, rus;
    ImageView imusic, imusic_text, ivideo;
    /**
     * Static, so every instance shares it. getSongs clears and refills it, and sortByName reorders
     * it in place.
     */
    static ArrayList<Song> songs = new ArrayList<>();
    /**
     * Screen on show: 0 song list, 1 song text, 3 video, 4 info, 5 about. The photo screen opens
     * its own activity and leaves this unchanged.
     */
    int chosen = 0;
    FragmentManager fm;
    SongsList songsList;
    SongText songText;
    Video video;
    BroadcastReceiver receiver;
    Photo photo;
    Info info;
    About about;
    /**
     * Read from the launching intent's "type" extra. addMainFragment opens the video screen for 28
     * and the photo activity for 29; any other value keeps the song list.
     */
    int type;
    SharedPreferences sh;
    NavigationView navigationView;

    /**
     * Toasts the push-registration result. isReceiverRegistered stops a second registration, since
     * both onCreate and onResume register it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The result is read from the stored flag when the broadcast arrives, not from the intent.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
                if (sentToken) {
                    Toast.makeText(MainActivity.this, "Successful registered", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Error while registering", Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerReceiver();
        // The registration service starts only when checkPlayServices returns true. Otherwise that
        // check has shown a dialog or finished the activity.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        // When MusicService.cur is -1, the isOpenedService flag is reset to false and the splash
        // activity is started on top of this one.
        if (MusicService.cur == -1) {
            sh.edit().putBoolean("isOpenedService", false).apply();
            Intent intent = new Intent(this, Splash.class);

            startActivity(intent);
        }
        // Handles player messages sent under RESULT_COPA, whose text is in the MESSAGE_COPA extra.
        // The extra must be non-null and at least three characters long, since the list refresh
        // below takes substring(0, 3).
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String s = intent.getStringExtra(Constants.COPA.MESSAGE_COPA);
                // Controller updates reach the song-text fragment only while it is on show.
                // new_next and new_prev swap in a fresh SongText that slides in from the right or
                // the left.
                if (chosen == 1) {
                    if (s.equals("new"))
                        songText.setController();
                    else if (s.equals("new_next")){
                        songText = new SongText();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        ft.replace(R.id.container, songText);
                        ft.commit();
                    } else if (s.equals("new_prev")){
                        songText = new SongText();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        ft.replace(R.id.container, songText);
                        ft.commit();
                    } else if (s.equals("pause")) {
                        songText.changePlayToPause();
                    } else if (s.equals("play")) {
                        songText.changePauseToPlay();
                    } else if (s.equals("stop")) {
                        songText.setDefaultController();
                    }
                }
                // Any message starting with "new", and stop, play or pause, redraws the song list.
                // Other messages leave it as it is.
                if (songsList != null) {
                    if (s.substring(0, 3).equals("new") ||
                            s.equals("stop") || s.equals("play") ||s.equals("pause"))
                        songsList.getAdapter().notifyDataSetChanged();
                }
            }
        };
        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_gradient_shape));
        tmusic = (TextView) findViewById(R.id.tmusic);
        tmusic_text = (TextView) findViewById(R.id.tmusic_text);
        tvideo = (TextView) findViewById(R.id.tvideo);

        imusic = (ImageView) findViewById(R.id.imusic);
        imusic_text = (ImageView) findViewById(R.id.imusic_text);
        ivideo = (ImageView) findViewById(R.id.ivideo);

        tmusic.setOnClickListener(this);
        tmusic_text.setOnClickListener(this);
        tvideo.setOnClickListener(this);
        imusic.setOnClickListener(this);
        imusic_text.setOnClickListener(this);
        ivideo.setOnClickListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        kz = (TextView) headerLayout.findViewById(R.id.kz);
        rus = (TextView) headerLayout.findViewById(R.id.rus);
        // Read before addMainFragment, which uses it to pick the first screen.
        type = getIntent().getIntExtra("type", 0);
        setUpUIL();
        // getSongs only starts the request. addMainFragment assigns songsList, whose adapter the
        // success handler refreshes. changeMenu runs last so the title it sets fits the screen
        // addMainFragment chose.
        getSongs();
        addMainFragment();
        changeMenu(sh.getInt("language", 0));
        // Tapping a language label applies and stores that language at once.
        kz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMenu(0);
            }
        });
        rus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMenu(1);
            }
        });
    }

    /**
     * Configures the global image loader once per activity creation, with a 100 MB disc cache.
     */
    private void setUpUIL() {
        // Images fade in over 300 ms and are kept in both a memory cache and a disc cache. The
        // memory cache holds weak references.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Applies language x (0 Kazakh, anything else Russian). It highlights the chosen label,
     * renames the tabs and the six drawer items, and retitles the song-list or video screen. It
     * then stores x as "language" and forwards it to the info or about fragment when one of those
     * is shown. It sets no other screen's title.
     */
    private void changeMenu(int x) {
        String []lng = null;
        if (x == 0) {
            lng = getResources().getStringArray(R.array.kz);
            kz.setBackgroundResource(R.drawable.bg_lng);
            rus.setBackgroundResource(0);
            tmusic.setText("Әуендер");
            tmusic_text.setText("Әуен сөздері");
            tvideo.setText("Бейнебаян");
            if (chosen == 0)
                setTitle("Әуендер");
            else if (chosen == 3)
                setTitle("Бейнебаян");
        } else {
            lng = getResources().getStringArray(R.array.rus);
            kz.setBackgroundResource(0);
            rus.setBackgroundResource(R.drawable.bg_lng);
            tmusic.setText("Песни");
            tmusic_text.setText("Слова песен");
            tvideo.setText("Видео");
            if (chosen == 0)
                setTitle("Песни");
            else if (chosen == 3)
                setTitle("Видео");
        }
        // Each language array needs at least six entries, in the order song, text, photo, video,
        // info, about, to fill nav[0] to nav[5].
        Menu menu = navigationView.getMenu();
        MenuItem nav[] = new MenuItem[6];
        nav[0] = menu.findItem(R.id.nav_song);
        nav[1] = menu.findItem(R.id.nav_text);
        nav[2] = menu.findItem(R.id.nav_photo);
        nav[3] = menu.findItem(R.id.nav_video);
        nav[4] = menu.findItem(R.id.nav_info);
        nav[5] = menu.findItem(R.id.nav_about);
        for (int i = 0; i < nav.length; i++) {
            nav[i].setTitle(lng[i]);
        }
        // Stored before forwarding, so fragments that resume later read the same value.
        sh.edit().putInt("language", x).apply();
        if (chosen == 4) {
            info.changeLanguage(x);
        } else if (chosen == 5) {
            about.changeLanguage(x);
        }
    }

    /**
     * The song list is always added first. For type 28 a second transaction replaces it with the
     * video screen, and for 29 the photo activity opens over it.
     */
    private void addMainFragment() {
        songsList = new SongsList();
        fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, songsList);
        ft.commit();
        if (type == 28) {
            clickedVideo();
        } else if (type == 29) {
            clickedPhoto();
        }
    }

    /**
     * Fetches the song feed and fills the shared list. The dialog cannot be cancelled and is
     * dismissed once the request ends, whether it succeeded or not.
     */
    private void getSongs() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // Called after show, so the dialog cannot be cancelled from then on.
        progressDialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.URLS.SONGS, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Clearing first means a parse stop at a bad post leaves only the songs before
                    // it. Those are still sorted and shown below.
                    songs.clear();
                    // Each post must have "mp3", "title" and "content" strings; a post that lacks
                    // one ends the list there.
                    for (int i = 0; i < response.getJSONArray("posts").length(); i++) {
                        JSONObject one_song = response.getJSONArray("posts").getJSONObject(i);
                        String mp3 = one_song.getString("mp3");
                        // relative paths are resolved against the site
                        if (mp3.startsWith("/"))
                            mp3 = Constants.URLS.SITE + mp3;
                        // Example: "/media/a b.mp3" becomes SITE followed by "/media/a%20b.mp3".
                        // replaceAll reads the single space as a regex that matches each space.
                        mp3 = mp3.replaceAll(" ", "%20");
                        songs.add(new Song(one_song.getString("title"), mp3,
                                one_song.getString("content")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, on whatever was added.
                sortByName();
                songsList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Exchange sort on the first character of each title. For each i, any later song j with a
     * smaller key is swapped into position i, so after pass i that slot holds the smallest key of
     * the rest. Keys are read again on each comparison because a swap changes songs.get(i). Only
     * first letters count, so titles that share one may end in any order. Every title must be
     * non-empty, since charAt(0) is taken.
     */
    private void sortByName() {
        double p1, p2;
        for (int i = 0; i < songs.size(); i++) {
            for (int j = i + 1; j < songs.size(); j++) {
                String s1 = songs.get(i).getTitle();
                String s2 = songs.get(j).getTitle();
                p1 = s1.charAt(0);
                p2 = s2.charAt(0);
                // Kazakh-specific letters are placed right after their base Cyrillic letters
                if (p1 == 1240) p1 = 1040.5;
                if (p2 == 1240) p2 = 1040.5;
                if (p1 == 1170) p1 = 1043.5;
                if (p2 == 1170) p2 = 1043.5;
                if (p1 == 1178) p1 = 1050.5;
                if (p2 == 1178) p2 = 1050.5;
                if (p1 == 1256) p1 = 1054.5;
                if (p2 == 1256) p2 = 1054.5;
                if (p1 == 1200) p1 = 1059.5;
                if (p2 == 1200) p2 = 1059.5;
                // This letter goes between 1067 and 1068, at 1067.7.
                if (p1 == 1030) p1 = 1067.7;
                if (p2 == 1030) p2 = 1067.7;
                // The comparison is strict, so equal keys are never swapped.
                if (p1 > p2)
                    Collections.swap(songs, i, j);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Returning true marks the tapped item as selected, and the drawer closes after any item.
        if (id == R.id.nav_song) {
            clickedSong();
        } else if (id == R.id.nav_text) {
            clickedSongText();
        } else if (id == R.id.nav_photo) {
            clickedPhoto();
        }  else if (id == R.id.nav_video) {
            clickedVideo();
        } else if (id == R.id.nav_info) {
            chosen = 4;
            // The info and about fragments are created once and reused on later visits. The
            // language is applied to them by their own onResume.
            if (info == null)
                info = new Info();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, info);
            ft.commit();
        } else if (id == R.id.nav_about) {
            chosen = 5;
            if (about == null)
                about = new About();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, about);
            ft.commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the photo screen as a separate activity, so chosen and the fragment container keep
     * their current state.
     */
    private void clickedPhoto() {
        Intent i = new Intent(this, PhotoItem.class);
        startActivity(i);
    }

    private void clickedVideo() {
        chosen = 3;
        // The title follows the stored language, with 0 giving Kazakh.
        if (sh.getInt("language", 0) == 0)
            setTitle("Бейнебаян");
        else setTitle("Видео");
        if (video == null)
            video = new Video();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, video);
        ft.commit();
    }

    /**
     * Unlike the song-list and video screens, this sets no activity title.
     */
    private void clickedSongText() {
        chosen = 1;
        if (songText == null)
            songText = new SongText();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, songText);
        ft.commit();
    }

    private void clickedSong() {
        chosen = 0;
        if (sh.getInt("language", 0) == 0)
            setTitle("Әуендер");
        else setTitle("Песни");
        // addMainFragment always assigns songsList during onCreate, so the existing fragment is
        // what gets shown here.
        if (songsList == null)
            songsList = new SongsList();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, songsList);
        ft.commit();
    }

    @Override
    public void onResume() {

        // Registers again the registration receiver that onPause removed. It also redraws the song
        // list when that is the screen on show.
        super.onResume();
        registerReceiver();
        if (chosen == 0) {
            songsList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player receiver is active only between onStart and onStop, so it misses messages
        // sent while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(Constants.COPA.RESULT_COPA));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        // Each tab has a text view and an image view, and both lead to the same screen.
        switch (view.getId()) {
            case R.id.tmusic:
            case R.id.imusic:
                clickedSong();
                break;
            case R.id.tmusic_text:
            case R.id.imusic_text:
                clickedSongText();
                break;
            case R.id.tvideo:
            case R.id.ivideo:
                clickedVideo();
                break;
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Clearing the flag lets the next onResume register the receiver again.
        isReceiverRegistered = false;
        super.onPause();
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }


    /**
     * Returns true only when Play services reports success. A problem the user can fix shows the
     * library's error dialog, and any other problem finishes the activity; both cases return
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
