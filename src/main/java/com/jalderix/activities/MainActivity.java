/*
 * Shows the track list from AppUtils.getTracks and lets the user play, download or search tracks,
 * with banner and interstitial ads from Google Mobile Ads. Playback runs through a binder from
 * MusicPlayerService, held in mMediaPlayer; it stays null until the binding connects, so each
 * player action checks it first. Row clicks arrive through the two listeners handed to
 * MusicAdapter: play starts the track on the binder, and download queues a DownloadManager
 * request. A reload broadcast, received only between onResume and onPause, and every player action
 * call updateUi to refresh the media box.
 */
package com.jalderix.activities;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalderix.R;
import com.jalderix.adapters.MusicAdapter;
import com.jalderix.fragments.HeadlessMusicPlayerFragment;
import com.jalderix.models.Music;
import com.jalderix.services.MusicPlayerService;
import com.jalderix.utilities.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final String FRAGMENT_TAG = "headless-music-fragment";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Title then author, for example title "Song" and author "Band" give "Song -Band.mp3".
     */
    private static final String FILENAME = "%s -%s.mp3";
    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String INTER_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    private MusicPlayerService.MediaPlayerBinder mMediaPlayer;
    private ImageView mMediaControlIcon;
    private TextView mTextViewAuthor;
    private TextView mTextViewTitle;
    private InterstitialAd mInterstitialAd;
    /**
     * Refreshes the media box without forcing it, so it stays hidden unless the binder reports
     * playing or paused.
     */
    private BroadcastReceiver mReloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMediaPlayer != null) {
                updateUi(mMediaPlayer, false);
            }
        }
    };
    /**
     * Sets or clears the binder shared by every player action; on disconnect the null turns those
     * actions into no-ops.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMediaPlayer = (MusicPlayerService.MediaPlayerBinder) service;
            updateUi(mMediaPlayer, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMediaPlayer = null;
        }
    };
    /**
     * Passes true to updateUi so the media box shows this track's title and author even if the
     * binder reports neither playing nor paused right after startMusic.
     */
    private MusicAdapter.OnItemClickListener onPlayClickListener = new MusicAdapter.OnItemClickListener() {
        @Override public void onItemClick(Music item, int position) {

            Log.e(TAG, "Position: " + position);

            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.startMusic(item.getTitle(), item.getAuthor(), item.getUrl());
                    updateUi(mMediaPlayer, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Builds the file name from FILENAME and saves it in the public Music folder; if the download
     * service is unavailable the user gets an error toast and nothing is queued.
     */
    private MusicAdapter.OnItemClickListener onDownloadClickListener = new MusicAdapter.OnItemClickListener() {
        @Override public void onItemClick(Music item, int position) {
            String filename = String.format(Locale.getDefault(), FILENAME, item.getTitle(), item.getAuthor());
            Log.e(TAG, "Position: " + position + " Filename: "+ filename);
            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(item.getUrl()));

            r.setMimeType("audio/MP3");

            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, filename);

            // Notify user when download is completed
            r.allowScanningByMediaScanner();
            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Start download
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if(dm != null) {
                dm.enqueue(r);
                Toast.makeText(MainActivity.this, "Download started", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Error downloading file", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        MobileAds.initialize(this, ADMOB_APP_ID);

        mTextViewAuthor = findViewById(R.id.textview_author);
        mTextViewTitle = findViewById(R.id.textview_title);
        mMediaControlIcon = findViewById(R.id.media_control);
        mMediaControlIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mMediaPlayer != null) {
                    // The interstitial is shown only when the tap is about to pause, and only if
                    // an ad has finished loading.
                    if (mMediaPlayer.isPlaying() && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    mMediaPlayer.togglePlayPause();
                    updateUi(mMediaPlayer, false);
                }
            }
        });
        // Adds the headless fragment only when none with this tag exists, so a recreated activity
        // does not add a second one.
        HeadlessMusicPlayerFragment musicPlayerFragment =
            (HeadlessMusicPlayerFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (musicPlayerFragment == null) {
            HeadlessMusicPlayerFragment newFragment = new HeadlessMusicPlayerFragment();
            getFragmentManager().beginTransaction().add(newFragment, FRAGMENT_TAG).commit();
        }
        ArrayList<Music> trackList = AppUtils.getTracks(this);
        populateListView(trackList);
        if (mMediaPlayer == null) {
            Intent intent = new Intent(this, MusicPlayerService.class);
            // Without BIND_AUTO_CREATE this binding does not create the service;
            // onServiceConnected fires only once the service is running.
            bindService(intent, mServiceConnection, BIND_WAIVE_PRIORITY);
        }
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(INTER_AD_UNIT);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each closed interstitial starts loading a new one, so isLoaded can be true again on a
        // later pause.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Registration here is paired with unregisterReceiver in onPause, so reload broadcasts reach
     * the activity only while it is in the foreground.
     */
    @Override protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppUtils.BROADCAST_ACTION_RELOAD);
        registerReceiver(mReloadBroadcastReceiver, intentFilter);
    }

    @Override protected void onPause() {
        super.onPause();
        unregisterReceiver(mReloadBroadcastReceiver);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The searchable info is attached only when the search service is available; the query
        // listener is set either way.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setIconified(false);
        // Both callbacks return false, so the SearchView also carries out its default handling of
        // the query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                ArrayList<Music> list = searchMusic(MainActivity.this, query);
                populateListView(list);

                return false;
            }

            // Refilters on every keystroke and warns when no track matches.
            @Override public boolean onQueryTextChange(String newText) {
                ArrayList<Music> list = searchMusic(MainActivity.this, newText);
                populateListView(list);
                if (list.size() <= 0) {
                    Toast.makeText(MainActivity.this, "No Result Found", Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        return true;
    }

    /**
     * Reloads the full track list on each call and keeps, in their original order, the tracks
     * whose contains check accepts the text.
     */
    private static ArrayList<Music> searchMusic(Context context, String text) {
        ArrayList<Music> trackList = AppUtils.getTracks(context);
        ArrayList<Music> resultList = new ArrayList<>();
        for (Music music : trackList) {
            if (music.contains(text)) {
                resultList.add(music);
            }
        }
        return resultList;
    }

    /**
     * Builds a new adapter and layout manager on each call instead of updating the existing ones,
     * so each search result list starts again from the top.
     */
    private void populateListView(ArrayList<Music> music) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        MusicAdapter musicAdapter = new MusicAdapter(music, onPlayClickListener, onDownloadClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(musicAdapter);
    }

    /**
     * For example, with nothing playing or paused and showForcefully true, the texts are set, the
     * play icon is shown and the box becomes visible. With showForcefully false in the same state,
     * the texts and icon are left as they were and the box is hidden.
     */
    private void updateUi(MusicPlayerService.MediaPlayerBinder mediaPlayer, boolean showForcefully) {
        if (mediaPlayer.isPlaying() || mediaPlayer.isPaused() || showForcefully) {
            mTextViewAuthor.setText(mediaPlayer.getLastTrackAuthor());
            mTextViewTitle.setText(mediaPlayer.getLastTrackTitle());

            if (mediaPlayer.isPlaying()) {
                mMediaControlIcon.setImageResource(R.drawable.ic_pause_black);
            }
            else if (mediaPlayer.isPaused() || showForcefully) {
                mMediaControlIcon.setImageResource(R.drawable.ic_play_arrow);
            }
        }

        showMediaBox(mediaPlayer.isPlaying() || mediaPlayer.isPaused() || showForcefully);
    }

    private void showMediaBox(boolean show) {
        View view = findViewById(R.id.view_media_box);
        // GONE removes the box from layout entirely, not just from view.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
    }

}
