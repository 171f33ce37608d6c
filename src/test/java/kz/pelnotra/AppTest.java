package kz.pelnotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import site.ArtistSite;

/**
 * What the phone does for the tests: serves the stand-in site, gives each stream a length of
 * 75 s, starts MainActivity and hands the intents that the app sends to MusicService on to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.SentIntents.class)
public abstract class AppTest {

    /** As a phone does, the service gets the intent as it was sent, not as it was changed after. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SentIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // A copy, so changes the sender makes to its intent after startService do not reach
            // what runServices delivers.
            return super.startService(new Intent(service));
        }
    }

    Application app;
    ServiceController<MusicService> service;
    ActivityController<MainActivity> activity;
    List<File> lacking = new ArrayList<>();

    @BeforeClass
    public static void site() throws Exception {
        ArtistSite.start();
    }

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process: no broadcast manager bound to an earlier test's application.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Every source reports 75000 ms and no preparation delay, so each song lasts 01:15 and
        // ends after 75 s of idling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(75000, 0));
        // These statics outlive a test in the same JVM. They are reset to -1, no controller and
        // empty feeds, so test order does not matter.
        MusicService.cur = -1;
        MusicService.playerControl = null;
        MainActivity.songs.clear();
        PhotoItem.photo_url.clear();
    }

    MainActivity start(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Returns once the song feed has arrived, or after about 10 s. A feed that never comes
        // leaves songs empty instead of failing here.
        idleUntil(() -> !MainActivity.songs.isEmpty());
        return activity.get();
    }

    /** Until the test ends, the site has no posts of that category and answers 404. */
    void siteLacks(int category) {
        File posts = new File("stubs/site/posts/" + category + ".json");
        // Only a successful rename is recorded, so close() puts back exactly the files it moved.
        if (posts.renameTo(new File(posts + ".gone")))
            lacking.add(posts);
    }

    /** The last progress dialog that the app showed. */
    static ProgressDialog progress() {
        ProgressDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                last = (ProgressDialog) dialog;
        return last;
    }

    /** Runs the main looper until done holds; the site answers on other threads. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 × 25 ms = 10 s. It does not fail when done never holds, so the caller's
        // assertion reports it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last pass runs work posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: each intent sent to MusicService reaches its onStartCommand. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services, such as RegistrationIntentService, are dropped, not run.
            if (!intent.getComponent().getClassName().equals(MusicService.class.getName()))
                continue;
            // Created on the first intent only, as the system does on a first start.
            if (service == null)
                service = Robolectric.buildService(MusicService.class).create();
            service.get().onStartCommand(intent, 0, 0);
            // A stopSelf ends the service, and the next intent creates a new one. Tests read
            // service == null as "stopped".
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone closes what a test opened, so no receiver outlives its test. */
    @After
    public void close() {
        // Restored first, so a failed test does not leave posts missing for the next.
        for (File posts : lacking)
            new File(posts + ".gone").renameTo(posts);
        lacking.clear();
        if (activity != null)
            activity.pause().stop().destroy();
        if (service != null)
            service.destroy();
        // The loader is a process-wide singleton; destroying it lets the next test init it again.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
    }
}
