package kz.pelnotra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, the phone here, launches MainActivity against the stand-in site, waits
 * for the song list, prints the title and the rows, and saves the screen to target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // start waits for the song list, for up to about 10 s.
        MainActivity activity = start(new Intent());
        System.out.println("Title: " + activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.song_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are numbered from 1, each followed by the full mp3 url.
            System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.song_title)).getText()
                    + "  " + MainActivity.songs.get(i).getUrl());
        }
        View screen = activity.getWindow().getDecorView();
        // Uses the decor's size after setup. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Opening the file fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
