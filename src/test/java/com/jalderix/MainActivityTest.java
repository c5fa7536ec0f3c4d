/*
 * Drives MainActivity under Robolectric against four saved track lines, one of them malformed, so
 * each row position maps to a known track. Every test starts from openWithSavedTracks, which saves
 * the lines and then launches through Host, so the service is bound, each source reports a 60 s
 * track and any call the player's state forbids fails the run. Playback, completion and errors
 * only advance when idle moves the main looper's clock. The media control's state is read from the
 * drawable resource its icon was created from.
 */
package com.jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.jalderix.activities.MainActivity;
import com.jalderix.services.MusicPlayerService;
import com.jalderix.utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity mActivity;

    /**
     * Tracks are saved before launch so the activity lists them as soon as it is created.
     */
    @Before
    public void openWithSavedTracks() {
        // The second line lacks three fields and is expected to be dropped, so positions 0, 1 and
        // 2 are Morning Light, River Song and Night Drive.
        AppUtils.saveMusic(RuntimeEnvironment.getApplication(), String.join("\n",
                "Morning Light,The Quiet Hours,http://127.0.0.1/a.mp3",
                "A line without three fields",
                "River Song,Anna Vale,http://127.0.0.1/b.mp3",
                "Night Drive,Low Tide,http://127.0.0.1/c.mp3"));
        mActivity = Host.launch().get();
        // Runs only the tasks already due, without moving the clock, so the RecyclerView has laid
        // out its rows before any test reads them.
        idle(Duration.ZERO);
    }

    @Test
    public void listsTheValidSavedTracks() {
        assertEquals(Arrays.asList("Morning Light / The Quiet Hours", "River Song / Anna Vale", "Night Drive / Low Tide"),
                Host.rows(mActivity));
    }

    @Test
    public void playShowsTheTrackWithThePlayIconThenPauseOncePlaying() {
        tapRow(1, R.id.imageview_play);
        assertTrue(mediaBox().isShown());
        assertEquals("River Song", Host.text(mediaBox(), R.id.textview_title));
        assertEquals("Anna Vale", Host.text(mediaBox(), R.id.textview_author));
        // Right after the tap the player has not reported it is ready yet, so the control still
        // shows the play icon.
        assertEquals(R.drawable.ic_play_arrow, controlIcon());

        idle(Duration.ZERO);
        assertEquals(R.drawable.ic_pause_black, controlIcon());
    }

    @Test
    public void mediaControlPausesAndResumes() {
        tapRow(0, R.id.imageview_play);
        // Five seconds into the 60 s track, so the track is still playing when the control is
        // tapped.
        idle(Duration.ofSeconds(5));

        mActivity.findViewById(R.id.media_control).performClick();
        assertEquals(R.drawable.ic_play_arrow, controlIcon());
        assertTrue(mediaBox().isShown());

        mActivity.findViewById(R.id.media_control).performClick();
        assertEquals(R.drawable.ic_pause_black, controlIcon());
    }

    @Test
    public void mediaBoxHidesWhenTheTrackEnds() {
        tapRow(0, R.id.imageview_play);
        // 61000 ms passes the 60000 ms length Host gives every source, so the completion callback
        // runs.
        idle(Duration.ofMillis(Host.TRACK_MS + 1000));
        assertFalse(mediaBox().isShown());
    }

    @Test
    public void aFailedStreamHidesTheMediaBoxAndALostBindingLeavesTheControlInert() {
        // Media info registered for a.mp3 alone replaces Host's default for that source, with an
        // I/O error scheduled 5000 ms in, which the 10 s idle passes.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(Host.TRACK_MS, 0);
        failing.scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/a.mp3"), failing);
        tapRow(0, R.id.imageview_play);
        idle(Duration.ofSeconds(10));
        assertFalse(mediaBox().isShown());

        // Row 1 plays b.mp3, which keeps the default media info, so it does not fail.
        tapRow(1, R.id.imageview_play);
        idle(Duration.ZERO);
        // Calling onServiceDisconnected on the first bound connection mimics the system dropping
        // the binding; after it, a tap on the control must leave the pause icon in place.
        ServiceConnection connection = shadowOf(mActivity.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(mActivity, MusicPlayerService.class));
        mActivity.findViewById(R.id.media_control).performClick();
        assertEquals(R.drawable.ic_pause_black, controlIcon());
    }

    @Test
    public void downloadQueuesTheTrackIntoThePublicMusicFolder() {
        tapRow(1, R.id.imageview_download);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse("http://127.0.0.1/b.mp3"), request.getUri());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The expected file name is the title, a space and a hyphen, then the author, with .mp3,
        // in the public Music folder.
        assertEquals(new File(music, "River Song -Anna Vale.mp3").getPath(), request.getDestination().getPath());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchKeepsTracksWhoseTitleOrAuthorHoldsTheTextInAnyCase() {
        Toolbar toolbar = mActivity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The SearchView is the action view of the toolbar menu's search item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        // False only changes the text without submitting, so filtering must happen on each change;
        // the upper-case query still matches.
        search.setQuery("RIVER", false);
        assertEquals(Collections.singletonList("River Song / Anna Vale"), rowsNow());

        // Matches the author alone, on submit.
        search.setQuery("low tide", true);
        assertEquals(Collections.singletonList("Night Drive / Low Tide"), rowsNow());

        search.setQuery("jazz", false);
        assertEquals(Collections.emptyList(), rowsNow());
        assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
    }

    private void tapRow(int position, int button) {
        RecyclerView list = mActivity.findViewById(R.id.recycler_view);
        list.getChildAt(position).findViewById(button).performClick();
    }

    private View mediaBox() {
        return mActivity.findViewById(R.id.view_media_box);
    }

    /**
     * Comparing resource ids avoids comparing drawables, which differ per inflation.
     */
    private int controlIcon() {
        ImageView control = mActivity.findViewById(R.id.media_control);
        return shadowOf(control.getDrawable()).getCreatedFromResId();
    }

    private List<String> rowsNow() {
        // Filter results are applied through the looper, so pending tasks run before the rows are
        // read.
        idle(Duration.ZERO);
        return Host.rows(mActivity);
    }

    /**
     * Advances the main looper's clock by the duration, running each task that falls due on the
     * way.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
