/*
 * Full-screen photo viewer activity: it fetches a JSON list of photo paths, shows the one at the
 * index passed in the intent, and moves to the neighbouring photo on a horizontal fling. Paths go
 * into a static list that each fetch clears and refills; setImage then loads the current path,
 * prefixed with the site address, into an ImageSwitcher that fades between images. The index wraps
 * at both ends, and after each accepted fling its position in the list is shown.
 */
package kz.pelnotra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItem extends Activity implements ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener {

    ImageSwitcher imageSwitcher;
    /**
     * Static, so it outlives the activity and is shared by every instance; each fetch replaces its
     * contents.
     */
    static ArrayList<String> photo_url = new ArrayList<String>();
    int pos;
    // Swipe properties, you can change it to make the swipe
    // longer or shorter and speed
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_photo);
        // The request is asynchronous, so pos is read below before any photo arrives; the first
        // image appears when the response calls setImage.
        getPhotos();

        pos = getIntent().getIntExtra("pos", 0);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
        imageSwitcher.setFactory(this);

        // Two-second fades: the new image fades in while the old one fades out.
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(2000);

        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(2000);

        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);

        mGestureDetector = new GestureDetector(this, this);
    }

    public void setImage() {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads asynchronously, and only a successful load swaps the image, so a failed load
        // leaves the previous picture in place.
        imageLoader.loadImage(Constants.URLS.SITE + photo_url.get(pos), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Drawable drawable = new BitmapDrawable(loadedImage);
                imageSwitcher.setImageDrawable(drawable);
            }
        });
    }

    private void getPhotos() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.URLS.PHOTOS, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    photo_url.clear();
                    // Each element of "posts" adds its "media1" string in array order. An element
                    // without it throws and ends the loop, leaving the entries read so far and
                    // showing no image.
                    for (int i = 0; i < response.getJSONArray("posts").length(); i++) {
                        JSONObject one_photo = response.getJSONArray("posts").getJSONObject(i);
                        photo_url.add(one_photo.getString("media1"));
                    }
                    setImage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View makeView() {
        // Called by the switcher for each of its two child views; each fills the frame on black,
        // with the image scaled to fit.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.BLACK);
        return imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // No photo can be shown before the list has come.
            if (photo_url.isEmpty())
                return false;
            // A gesture that drifts more than 250 px vertically is not treated as a swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                setPositionNext();
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                setPositionPrev();
            }
            // Shown after every accepted fling, even one that moved nothing; the int addition runs
            // first, so pos 2 of 10 gives "3/10".
            Toast.makeText(this, pos + 1 + "/" + photo_url.size(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // failures still count the gesture as handled
        }
        return true;
    }

    private void setPositionPrev() {
        // Wraps from the first photo to the last.
        pos --;
        if(pos == -1)
            pos = photo_url.size() - 1;
        setImage();
    }

    private void setPositionNext() {
        // Wraps from the last photo back to the first.
        pos ++;
        if (pos == photo_url.size())
            pos = 0;
        setImage();
    }
}
