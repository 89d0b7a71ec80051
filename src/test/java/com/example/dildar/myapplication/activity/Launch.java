/*
 * A Robolectric run that starts MainActivity against whatever firebase.url the command line gives,
 * then waits for the data and for an answered install ping. In native graphics mode the decor view
 * is drawn into a bitmap and saved as a PNG. It then prints the toolbar title, the fragment in the
 * container, and whether the install flag is stored.
 */
package com.example.dildar.myapplication.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's start of the app, not a test: mvn test -Dtest=Launch -Dfirebase.url=http://127.0.0.1:PORT
 * creates MainActivity as Android does, runs it past the splash, prints what it shows and writes
 * a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // It polls at most 100 times at 100 ms intervals, about ten seconds, and carries on even
        // if neither condition is met.
        for (int i = 0; i < 100 && !(activity.isDataArrived && activity.getSharedPreference("isAppInstalled")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three seconds of looper time cover the splash's two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Toolbar title: " + activity.toolbar.getTitle());
        System.out.println("Fragment shown: " + activity.getSupportFragmentManager().findFragmentById(android.support.design.R.id.container));
        System.out.println("Install ping answered: " + PreferenceManager.getDefaultSharedPreferences(activity).contains("isAppInstalled"));
    }
}
