/*
 * Downloads a JSON object from Constants.URLS.VIDEOS and fills three parallel lists from its
 * "posts" array: titles, links and image paths. These lists are shown in a ListView, and tapping a
 * row opens its link through an ACTION_VIEW intent. The adapter reads the fragment's lists
 * directly, so its row count and contents follow them once notifyDataSetChanged runs. A progress
 * dialog the user cannot dismiss stays up for the whole request and is closed in onFinish.
 */
package kz.pelnotra;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends Fragment implements AdapterView.OnItemClickListener {

    ListView video_list;
    VideoAdapter videoAdt;
    /**
     * Index i in each of the three lists belongs to the same post, and getView and onItemClick
     * both depend on that alignment.
     */
    ArrayList<String> video_url = new ArrayList<>();
    ArrayList<String> video_name = new ArrayList<>();
    ArrayList<String> video_image = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video, null);
        video_list = (ListView) view.findViewById(R.id.video_list);
        videoAdt = new VideoAdapter(getActivity());
        video_list.setAdapter(videoAdt);
        video_list.setOnItemClickListener(this);
        // The request runs each time the view is created; onSuccess clears the lists first, so a
        // reload replaces the rows instead of adding to them.
        getVideos();
        return view;
    }

    private void getVideos() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // With cancel turned off, the back key cannot close the dialog; only onFinish dismisses
        // it.
        progressDialog.setCancelable(false);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.URLS.VIDEOS, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    video_url.clear();
                    video_name.clear();
                    video_image.clear();
                    // If "posts" is missing, getJSONArray throws JSONException, which is caught
                    // below, and the lists stay empty.
                    for (int i = 0; i < response.getJSONArray("posts").length(); i++) {
                        JSONObject one_video = response.getJSONArray("posts").getJSONObject(i);
                        // All three are read before any list grows, so the lists keep one length.
                        String title = one_video.getString("title");
                        String href1 = one_video.getString("href1");
                        String media1 = one_video.getString("media1");
                        video_name.add(title);
                        video_url.add(href1);
                        video_image.add(media1);
                    }
                } catch (JSONException e) {
                    // A missing key in post k ends the loop early: posts 0 to k-1 stay in the
                    // lists, and post k adds nothing.
                    e.printStackTrace();
                }
                // This runs after the catch, so whatever posts were parsed before an error are
                // still shown.
                videoAdt.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // onFinish is called after both success and failure, so the dialog closes in
                // either case.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes video_url the same way the row indexes video_name, which holds
        // because the lists stay the same length.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video_url.get(position))));
    }

    public class VideoAdapter extends BaseAdapter {

        private LayoutInflater videoInf;

        public VideoAdapter(Context c) {
            videoInf = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // The row count comes from video_name alone, which is enough because all three lists
            // grow together.
            return video_name.size();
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
            LinearLayout videoLay = (LinearLayout) videoInf.inflate(R.layout.item_video, parent, false);

            TextView videoName = (TextView) videoLay.findViewById(R.id.video_name);
            ImageView videoImage = (ImageView) videoLay.findViewById(R.id.video_image);

            videoName.setText(Html.fromHtml(video_name.get(position)));
            // An empty media1 skips loading, so the ImageView keeps whatever its layout sets.
            if (!video_image.get(position).equals("")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The image is cached in memory and on disk, and resetViewBeforeLoading clears the
                // view before each load starts.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .resetViewBeforeLoading(true)
                        .showImageForEmptyUri(null)
                        .showImageOnFail(null)
                        .showImageOnLoading(null)
                        .build();
                // media1 is added to the end of Constants.URLS.SITE, so it is treated as a path on
                // that site rather than a full URL.
                imageLoader.displayImage(Constants.URLS.SITE + video_image.get(position), videoImage, options);
            }

            return videoLay;
        }
    }
}
