/*
 * Shows the app's description as two text blocks, in Kazakh or Russian. onCreateView inflates the
 * layout and keeps both text views and the default preferences. onResume then passes the stored
 * "language" value (0 when unset) to changeLanguage, which MainActivity also calls when the user
 * switches language on this screen.
 */
package kz.pelnotra;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;

public class About extends Fragment {
    DocumentView about;
    TextView about_extra;
    SharedPreferences sh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about, null);
        about = (DocumentView) v.findViewById(R.id.about);
        about_extra = (TextView) v.findViewById(R.id.about_extra);
        sh = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return v;
    }
    /**
     * 0 selects the Kazakh title and strings and any other value the Russian ones. The views it
     * writes to exist only after onCreateView has run.
     */
    public void changeLanguage(int x){
        if (x == 0) {
            getActivity().setTitle("Қосымша туралы");
            about.setText(getResources().getString(R.string.about_kz));
            about_extra.setText(getResources().getString(R.string.about_extra_kz));
        } else {
            getActivity().setTitle("О приложении");
            about.setText(getResources().getString(R.string.about_rus));
            about_extra.setText(getResources().getString(R.string.about_extra_rus));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int x = sh.getInt("language", 0);
        changeLanguage(x);
    }
}
