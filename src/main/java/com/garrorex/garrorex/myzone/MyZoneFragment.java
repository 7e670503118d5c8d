/*
 * Shows a video thumbnail, a checkbox and a button that opens another app. onCreateView picks the
 * thumbnail URL from the screen size and density and starts GetThumbnail to fetch it. If the fetch
 * succeeds, the video frame is shown, and tapping it opens the in-app player activity with the
 * video id. Ticking the checkbox stores its state in default shared preferences and returns to the
 * main activity on a cleared task. The app button opens the installed package or its store page.
 * onPause cancels the thumbnail task.
 */
package com.garrorex.garrorex.myzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.g2.lib.G2AsyncTask;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.YouTubePlayerActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyZoneFragment extends Fragment {
    /**
     * The same id builds the thumbnail URLs and is passed to both player intents.
     */
    private final String VideoID = "eTs99nuq5yY";
    private ImageView playBtn, thumbnail;
    private Button btnYes, btnMyZoneApp, btnPlay;
    private CheckBox chkNo;
    private FrameLayout playVideo;
    /**
     * Kept in a field so onPause can cancel the fetch this view started.
     */
    private G2AsyncTask task;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.myzone, container, false);

        playVideo = (FrameLayout) v.findViewById(R.id.frame_PlayVideo);

        thumbnail = (ImageView) v.findViewById(R.id.imageView_SearchClassVideo);

        btnYes = (Button) v.findViewById(R.id.btnYes);
        btnMyZoneApp = (Button) v.findViewById(R.id.btnMyZoneApp);
        btnPlay = (Button)v.findViewById(R.id.btnWatchVideo);
        chkNo = (CheckBox)v.findViewById(R.id.chkNo);

        playBtn = (ImageView) v.findViewById(R.id.imageView_PlayVideo);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // Dots per inch of the default display, for example 240 on a high-density phone. It is
        // compared with 320 below.
        int density = metrics.densityDpi;

        boolean twoSided = false;
        Configuration config = getResources().getConfiguration();
        // Masking keeps only the size class bits of screenLayout, so the result can be compared
        // with SCREENLAYOUT_SIZE_LARGE.
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        String url = "http://img.youtube.com/vi/" + VideoID + "/0.jpg";

        // Smaller thumbnail on small or normal screens with low density
        if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE && density < 320)
            twoSided = true;

        // For example, a normal screen at 240 dpi takes the 1.jpg image. A large screen, or any
        // screen at 320 dpi or more, keeps 0.jpg.
        if (twoSided)
            url = "http://img.youtube.com/vi/" + VideoID + "/1.jpg";

        task = new GetThumbnail();
        task.execute(new String[]{url});
        // INVISIBLE hides the button but keeps its space. A successful fetch later sets it to
        // GONE.
        btnPlay.setVisibility(View.INVISIBLE);






        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//Starts new activity to play video
                Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                // The player activity receives the bare video id under the "url" key, not a full
                // URL.
                intent.putExtra("url", VideoID);
                startActivity(intent);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        chkNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                // The checkbox state is stored under "ShowMyZoneOptions". apply writes it in the
                // background, so returnToHome does not wait for the write.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ShowMyZoneOptions", checked);
                editor.apply();

                returnToHome();
            }
        });

        btnMyZoneApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchMyZone();
            }
        });



        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.youtubeKey), VideoID);
                startActivity(intent);
            }
        });
        return v;
    }

    private void LaunchMyZone() {
        // Returns null when the package is not installed or has no launcher activity.
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.myzone.myzoneble");
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
            startActivity(launchIntent);
        }
        else
        {
            // When the app cannot be launched, a market: URI opens the store page for the same
            // package instead.
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(
                    "market://details?id=com.myzone.myzoneble"));
            startActivity(viewIntent);
        }
    }

    private class GetThumbnail extends G2AsyncTask<String, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute to decide whether to reveal the video
         * frame.
         */
        boolean success = false;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url;
                url = new URL(params[0]);
                // A bad URL, a failed connection or a failed read all land in the catch, which
                // leaves image null.
                URLConnection connection = url.openConnection();
                InputStream stream = connection.getInputStream();
                image = BitmapFactory.decodeStream(stream);
                success = true;
            } catch (Exception e) {
                success = false;
            }
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            // The result is set even when it is null, which leaves the image view empty.
            thumbnail.setImageBitmap(result);
            if (success) {
                btnPlay.setVisibility(View.GONE);
                playVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(task != null){
            // The task is created in onCreateView, so a view rebuilt after a pause starts a new
            // fetch.
            task.cancel(true);
        }
    }

    private void returnToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the current task, so MainActivity becomes its
        // only activity and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



}
