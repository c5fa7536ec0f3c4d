/*
 * Static helpers that store track lines in preferences through TinyDB, read them back as Music
 * objects, keep a music-present flag and broadcast a reload intent. saveMusic and getTracks both
 * keep only lines with exactly three comma fields.
 */
package com.jalderix.utilities;

import android.content.Context;
import android.content.Intent;

import com.jalderix.models.Music;

import java.util.ArrayList;

public class AppUtils {

    public static final String RELOAD = "song_info_reload";
    public static final String BROADCAST_ACTION_RELOAD = "com.musicplayer.services.RELOAD";

    public static void setMusicPresent(Context context, boolean isPresent) {
        TinyDB pref = new TinyDB(context);
        pref.putBoolean(Constants.PREF_IS_MUSIC_PRESENT, isPresent);
    }

    public static boolean isMusicPresent(Context context) {
        TinyDB pref = new TinyDB(context);
        return pref.getBoolean(Constants.PREF_IS_MUSIC_PRESENT);
    }

    public static void saveMusic(Context context, String response) {
        TinyDB pref = new TinyDB(context);

        // Example: "A,B,url\nbad line" keeps only "A,B,url", since "bad line" has one field.
        String[] rawTracks = response.split("\n");
        ArrayList<String> tracks = new ArrayList<>();
        for (String raw : rawTracks) {
            if (AppUtils.validateMusic(raw)) {
                tracks.add(raw);
            }
        }
        // With no valid line, the stored list is left unchanged rather than emptied.
        if (tracks.size() > 0) {
            pref.putListString(Constants.PREF_MUSIC, tracks);
        }
    }

    public static ArrayList<Music> getTracks(Context context) {
        TinyDB pref = new TinyDB(context);
        ArrayList<String> rawTracks = pref.getListString(Constants.PREF_MUSIC);

        ArrayList<Music> tracks = new ArrayList<>();
        for (String raw : rawTracks) {
            String[] parsed = raw.split(",");
            // A title with a comma gives four fields, so that track is skipped.
            if (parsed.length == 3) {
                Music music = new Music(parsed[0], parsed[1], parsed[2]);
                tracks.add(music);
            }
        }

        return tracks;
    }

    private static boolean validateMusic(String track) {
        String[] parsed = track.split(",");
        return parsed.length == 3;
    }

    public static void broadcastReload(Context context) {
        Intent intent = new Intent();
        intent.putExtra(RELOAD, true);
        intent.setAction(BROADCAST_ACTION_RELOAD);
        context.sendBroadcast(intent);
    }
}
