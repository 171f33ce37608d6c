/*
 * Covers the first-start splash, the Kazakh/Russian switch on Info, About, menu and tabs, drawer
 * and tab navigation, back with an open drawer, and push registration. Each helper acts on the
 * shared main activity and then idles the main looper. That way fragment transactions and
 * relabelling have finished before the asserts read views or titles.
 */
package kz.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Info and About, the language switch, navigation and push registration. */
public class PagesTest extends AppTest {

    MainActivity main;

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Calls the activity's handler directly, as a tap on a drawer entry would.
     */
    void select(int item) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The language buttons sit in the navigation drawer's first header view.
     */
    void click(int headerView) {
        main.navigationView.getHeaderView(0).findViewById(headerView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws NullPointerException if the container holds no fragment.
     */
    Class<?> shown() {
        Fragment f = main.getFragmentManager().findFragmentById(R.id.container);
        return f.getClass();
    }

    @Test
    public void firstStartShowsTheSplashWhichClosesItself() throws Exception {
        // Marked true before start, because the start must set it to false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isOpenedService", true).apply();
        main = start(new Intent());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenedService", true));
        assertEquals("Әуендер", main.getTitle().toString());
        assertEquals("Әуен сөздері", text(R.id.tmusic_text));
        // With MusicService.cur reset to -1 by AppTest, start queues Splash as its first activity.
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        Splash shown = Robolectric.buildActivity(Splash.class, splash).setup().get();
        assertFalse(shown.isFinishing());
        // Three seconds covers the splash's 2000 ms delay, after which it finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown.isFinishing());
        close();
        // With cur at 0, the next start launches no activity at all.
        MusicService.cur = 0;
        main = start(new Intent());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void infoAndAboutFollowTheLanguageSwitch() throws Exception {
        main = start(new Intent());
        select(R.id.nav_info);
        assertEquals("Дамир Сериков", main.getTitle().toString());
        assertEquals(app.getString(R.string.info0_kz), text(R.id.info0));
        assertEquals(app.getString(R.string.info1_kz), text(R.id.info1));
        // Switching to Russian relabels the page already on screen.
        click(R.id.rus);
        assertEquals(app.getString(R.string.info0_rus), text(R.id.info0));
        assertEquals(app.getString(R.string.info1_rus), text(R.id.info1));
        // A page opened after the switch comes up in the chosen language.
        select(R.id.nav_about);
        assertEquals("О приложении", main.getTitle().toString());
        assertEquals(app.getString(R.string.about_rus), text(R.id.about));
        assertEquals(app.getString(R.string.about_extra_rus), text(R.id.about_extra));
        // Switching back to Kazakh changes the title too, not just the texts.
        click(R.id.kz);
        assertEquals("Қосымша туралы", main.getTitle().toString());
        assertEquals(app.getString(R.string.about_kz), text(R.id.about));
        assertEquals(app.getString(R.string.about_extra_kz), text(R.id.about_extra));
    }

    @Test
    public void languageSwitchRelabelsTheMenuAndTabsAndHoldsOnRestart() throws Exception {
        main = start(new Intent());
        click(R.id.rus);
        // The array is read in menu order: rus[i] labels items[i], so rus[5] is About.
        String[] rus = app.getResources().getStringArray(R.array.rus);
        int[] items = {R.id.nav_song, R.id.nav_text, R.id.nav_photo, R.id.nav_video, R.id.nav_info, R.id.nav_about};
        for (int i = 0; i < items.length; i++)
            assertEquals(rus[i], main.navigationView.getMenu().findItem(items[i]).getTitle().toString());
        assertEquals("Песни", main.getTitle().toString());
        assertEquals("Слова песен", text(R.id.tmusic_text));
        // The chosen language's button gets the bg_lng background and the other button gets none.
        assertEquals(R.drawable.bg_lng, shadowOf(main.rus.getBackground()).getCreatedFromResId());
        assertNull(main.kz.getBackground());
        // 1 stands for Russian in the saved preference, which the restart below reads back.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("language", 0));
        close();
        main = start(new Intent());
        assertEquals("Песни", main.getTitle().toString());
        assertEquals("Видео", text(R.id.tvideo));
        assertEquals(rus[5], main.navigationView.getMenu().findItem(R.id.nav_about).getTitle().toString());
    }

    @Test
    public void drawerItemsAndTabsSwitchScreensAndBackClosesTheDrawer() throws Exception {
        main = start(new Intent());
        // Each pair is {menu item, fragment then in the container}; ending on nav_song leaves
        // SongsList shown for the tab loop.
        Object[][] items = {{R.id.nav_text, SongText.class}, {R.id.nav_video, Video.class}, {R.id.nav_info, Info.class},
                {R.id.nav_about, About.class}, {R.id.nav_song, SongsList.class}};
        for (Object[] item : items) {
            select((Integer) item[0]);
            assertEquals(item[1], shown());
        }
        // Photos open as a separate activity, not as a fragment.
        select(R.id.nav_photo);
        assertEquals(PhotoItem.class.getName(), MediaTest.nextStarted(main).getComponent().getClassName());
        // Both the text label and the icon of each tab switch screens.
        Object[][] tabs = {{R.id.tmusic_text, SongText.class}, {R.id.tvideo, Video.class}, {R.id.tmusic, SongsList.class},
                {R.id.imusic_text, SongText.class}, {R.id.ivideo, Video.class}, {R.id.imusic, SongsList.class}};
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], shown());
        }
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close the drawer and not finish the activity.
        main.onBackPressed();
        // Sixty frames of 16 ms, about one second, let the close animation run to its end.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll(); // what each drawn frame does while the drawer slides
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        assertEquals(SongsList.class, shown());
    }

    @Test
    public void registrationWithoutPlayServicesAsksToInstallThemAndToastsTheOutcome() throws Exception {
        main = start(new Intent());
        // Any showing dialog other than a progress one is the prompt to install Play Services.
        boolean asked = false;
        for (Dialog d : ShadowDialog.getShownDialogs())
            asked |= !(d instanceof ProgressDialog) && d.isShowing();
        assertTrue(asked);
        // Without Play Services, no RegistrationIntentService start may be queued.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            assertFalse(i.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        // The service is run by hand; here getToken returns, so the flag is true and the receiver
        // toasts success.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals("Successful registered", ShadowToast.getTextOfLatestToast());
        // Only the flag changes before this broadcast, so the error toast shows that the receiver
        // reads the flag rather than anything in the intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error while registering", ShadowToast.getTextOfLatestToast());
    }
}
