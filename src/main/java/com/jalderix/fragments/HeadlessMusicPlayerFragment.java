package com.jalderix.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalderix.R;
import com.jalderix.services.MusicPlayerService;
import com.jalderix.utilities.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A fragment without a view, retained across activity recreation. When it is first created it
 * starts MusicPlayerService, so that MainActivity's binding connects, and fetches the track list.
 */
public class HeadlessMusicPlayerFragment extends Fragment {

    private static final String TAG = HeadlessMusicPlayerFragment.class.getSimpleName();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        final Context context = getActivity().getApplicationContext();
        context.startService(new Intent(context, MusicPlayerService.class));

        final String url = getString(R.string.tracks_url);
        new Thread(new Runnable() {
            @Override public void run() {
                fetchTracks(context, url);
            }
        }).start();
    }

    /**
     * Saves the fetched list. When none was present before, the activity is recreated so that it
     * lists the new tracks. A failed fetch leaves the saved list as it is.
     */
    private void fetchTracks(Context context, String url) {
        boolean wasPresent = AppUtils.isMusicPresent(context);
        try {
            AppUtils.saveMusic(context, download(url));
        } catch (IOException e) {
            Log.e(TAG, "Could not fetch the track list from " + url, e);
            return;
        }
        boolean present = !AppUtils.getTracks(context).isEmpty();
        AppUtils.setMusicPresent(context, present);
        if (present && !wasPresent) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.recreate();
                    }
                }
            });
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
