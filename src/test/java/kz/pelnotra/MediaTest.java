/*
 * Checks the video feed, the "type" extra, photo swiping and failed feeds against the site that
 * AppTest serves. Images are told apart by the colour of their top-left pixel, so native graphics
 * are needed to hold real bitmaps. nextStarted skips the splash that a first start also launches.
 * shows looks at both views of the switcher. fling calls PhotoItem's onFling directly with a
 * hand-made gesture.
 */
package kz.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Videos, photos and the "type" extra; real pixels, so the photo shown can be told. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {

    /** The next activity the app started, past the splash of the first start. */
    static Intent nextStarted(MainActivity main) {
        // Pops the oldest start from the queue; a first start queues Splash before anything else,
        // so that one is taken off and the next one returned.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Implicit intents such as ACTION_VIEW have no component, hence the null check.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(Splash.class.getName()))
            intent = shadowOf(main).getNextStartedActivity();
        return intent;
    }

    static int pixel(ImageView view) {
        // Casts to BitmapDrawable, so any other drawable type fails the test here.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void videoTabListsTheFeedWithThumbnailsAndOpensALink() throws Exception {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.tvideo).performClick();
        // The feed arrives on another thread, so this waits until the list exists and holds both
        // videos.
        idleUntil(() -> main.findViewById(R.id.video_list) != null
                && ((ListView) main.findViewById(R.id.video_list)).getAdapter().getCount() == 2);
        assertEquals("Бейнебаян", main.getTitle().toString());
        ListView list = (ListView) main.findViewById(R.id.video_list);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Алматы клип", ((TextView) first.findViewById(R.id.video_name)).getText().toString());
        ImageView thumbnail = (ImageView) first.findViewById(R.id.video_image);
        idleUntil(() -> thumbnail.getDrawable() != null);
        // The first video's thumbnail loads, while the second row is asserted to get no image at
        // all.
        assertEquals(Color.rgb(123, 31, 162), pixel(thumbnail));
        assertNull(((ImageView) second.findViewById(R.id.video_image)).getDrawable());
        // Clicking the second row must start a plain view intent on its link.
        list.performItemClick(second, 1, 0);
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.artist-site.example/video/concert"), view.getData());
    }

    @Test
    public void typeExtraOpensVideosOrPhotos() throws Exception {
        // 28 and 29 are the site's video and photo post categories, the same numbers that
        // siteLacks removes.
        MainActivity videos = start(new Intent().putExtra("type", 28));
        assertEquals("Бейнебаян", videos.getTitle().toString());
        assertEquals(Video.class, videos.getFragmentManager().findFragmentById(R.id.container).getClass());
        // Tears down the first activity so that the second start is a fresh one.
        close();
        MainActivity photos = start(new Intent().putExtra("type", 29));
        assertEquals(PhotoItem.class.getName(), nextStarted(photos).getComponent().getClassName());
    }

    @Test
    public void photosFromTheDrawerSwipeWithWrapAround() throws Exception {
        MainActivity main = start(new Intent());
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_photo));
        PhotoItem photos = Robolectric.buildActivity(PhotoItem.class, nextStarted(main)).setup().get();
        ImageSwitcher switcher = (ImageSwitcher) photos.findViewById(R.id.imageSwitcher);
        int[] colours = {Color.rgb(25, 118, 210), Color.rgb(211, 47, 47), Color.rgb(67, 160, 71)};
        // Each pair is {fling direction, photo index then shown}: from 0, three left flings go to
        // 1, to 2 and wrap to 0, then two right flings wrap to 2 and go to 1.
        int[][] swipes = {{-1, 1}, {-1, 2}, {-1, 0}, {1, 2}, {1, 1}};
        idleUntil(() -> shows(switcher, colours[0]));
        assertEquals(3, PhotoItem.photo_url.size());
        assertTrue(shows(switcher, colours[0]));
        for (int[] swipe : swipes) {
            fling(photos, swipe[0] * 300, 0);
            idleUntil(() -> shows(switcher, colours[swipe[1]]));
            assertTrue(shows(switcher, colours[swipe[1]]));
            // Each swipe toasts the 1-based position over the count, e.g. index 2 gives "3/3".
            assertEquals((swipe[1] + 1) + "/3", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Here dy is as large as dx, so this is not a swipe: pos stays 1 and no toast appears.
        fling(photos, -300, 300);
        assertEquals(1, photos.pos);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedFeedsCloseTheVideoDialogAndLeaveThePhotoInPlace() throws Exception {
        siteLacks(28);
        siteLacks(29);
        MainActivity main = start(new Intent());
        main.findViewById(R.id.tvideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both feeds fail with 404, and the dialog still has to close.
        idleUntil(() -> !progress().isShowing());
        assertFalse(progress().isShowing());
        // photo_url stays empty after the failed feed, so a fling must not move pos off 0.
        PhotoItem photos = Robolectric.buildActivity(PhotoItem.class, new Intent().putExtra("pos", 0)).setup().get();
        fling(photos, 300, 0);
        assertEquals(0, photos.pos);
    }

    /**
     * Whether the switcher holds the photo of that colour. Each new photo differs from the two
     * it holds before it comes, and Robolectric's ViewAnimator shadow does not move the switcher's
     * next view, so both of its views are looked at.
     */
    static boolean shows(ImageSwitcher switcher, int colour) {
        for (int i = 0; i < switcher.getChildCount(); i++) {
            ImageView view = (ImageView) switcher.getChildAt(i);
            // A child without a drawable is skipped before its pixel is read.
            if (view.getDrawable() != null && pixel(view) == colour)
                return true;
        }
        return false;
    }

    /** A fling from the middle of the screen, dx and dy px long, as the gesture detector reports it. */
    static void fling(PhotoItem photos, int dx, int dy) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0);
        MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0);
        // Down at (400,400) and up 100 ms later; a velocity of dx*10 px/s matches that, e.g. 300
        // px in 0.1 s gives 3000 px/s.
        photos.onFling(down, up, dx * 10, dy * 10);
    }
}
