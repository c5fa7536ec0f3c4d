package com.jalderix;

import com.jalderix.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows once the
 * track list has arrived: mvn test -Dtest=AppLauncher (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws InterruptedException {
        ActivityController<MainActivity> app = Host.launch();
        Host.idleUntil(() -> !Host.rows(app.get()).isEmpty());
        System.out.println("Tracks listed:");
        for (String row : Host.rows(app.get())) {
            System.out.println("  " + row);
        }
        boolean boxShown = app.get().findViewById(R.id.view_media_box).isShown();
        System.out.println("Media box: " + (boxShown ? "shown" : "hidden"));
    }
}
