/*
 * Shows two text blocks in Kazakh or Russian. onCreateView inflates the layout, keeps both text
 * views and the default preferences, and sets a fixed activity title. onResume applies the stored
 * "language" value (0 if unset) through changeLanguage, which MainActivity also calls when the
 * language is switched on this screen.
 */
package kz.pelnotra;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluejamesbond.text.DocumentView;

public class Info extends Fragment {
    DocumentView info0, info1;
    SharedPreferences sh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.info, null);
        info0 = (DocumentView) v.findViewById(R.id.info0);
        info1 = (DocumentView) v.findViewById(R.id.info1);
        sh = PreferenceManager.getDefaultSharedPreferences(getActivity());
        getActivity().setTitle("Дамир Сериков");
        return v;
    }
    /**
     * 0 selects the Kazakh strings and any other value the Russian ones. Unlike About, this leaves
     * the activity title unchanged.
     */
    public void changeLanguage(int x){
        if (x == 0) {
            info0.setText(getResources().getString(R.string.info0_kz));
            info1.setText(getResources().getString(R.string.info1_kz));
        } else {
            info0.setText(getResources().getString(R.string.info0_rus));
            info1.setText(getResources().getString(R.string.info1_rus));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        int x = sh.getInt("language", 0);
        changeLanguage(x);
    }
}
