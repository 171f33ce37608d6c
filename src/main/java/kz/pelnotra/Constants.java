/*
 * Groups the app's action names, notification id, broadcast keys and feed addresses in nested
 * interfaces. Their fields are implicitly public, static and final, even where final is not
 * written.
 */
package kz.pelnotra;

public class Constants {
    public interface ACTION {
        public static String MAIN_ACTION = "kz.pelnotra.action.main";
        public static String PREV_ACTION = "kz.pelnotra.action.prev";
        public static String PLAY_ACTION = "kz.pelnotra.action.play";
        public static String NEXT_ACTION = "kz.pelnotra.action.next";
        public static String STARTFOREGROUND_ACTION = "kz.pelnotra.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "kz.pelnotra.action.stopforeground";
        public static String START_ACTION = "kz.pelnotra.action.start";
        public static String SEEKTO_ACTION = "kz.pelnotra.action.seekto";
    }


    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }

    /**
     * MainActivity's player receiver listens for the RESULT_COPA action. MESSAGE_COPA is the extra
     * key that carries messages such as "new", "play" or "stop".
     */
    public interface COPA {
        public static final String RESULT_COPA = "kz.pelnotra.copa.result";
        public static final String MESSAGE_COPA = "kz.pelnotra.copa.message";
    }

    /**
     * MainActivity.getSongs fetches SONGS, and SITE is put in front of any mp3 path in that feed
     * that starts with a slash.
     */
    public interface URLS {
        public static final String SITE = "http://www.artist-site.example";
        public static final String PHOTOS = "http://www.artist-site.example/api/category/29/ru";
        public static final String VIDEOS = "http://www.artist-site.example/api/category/28/ru";
        public static final String SONGS = "http://www.artist-site.example/api/category/31/ru";
    }
}
