/*
 * Preference keys that AppUtils uses to read and write stored music.
 */
package com.jalderix.utilities;

public class Constants {
    public static final String PREF_MUSIC = "pref_music";
    public static final String PREF_IS_MUSIC_PRESENT = "is_music_present";
}
