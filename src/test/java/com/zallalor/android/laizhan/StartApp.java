/*
 * Starts the launcher activity against the local servers from StubServers and lets the main looper
 * and real background threads run for a set time. It then saves a PNG of the window and prints the
 * texts on it. The test asserts nothing: it is a runnable entry point whose output is the picture
 * and the printed lines. printTexts walks the same view tree after the picture is drawn, so both
 * show one state.
 */
package com.zallalor.android.laizhan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.android.laizhan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServers;

/**
 * The start: runs the stand-in servers, starts the app and its launcher screen on Robolectric's
 * phone, lets it load, then writes the screen to target/screen.png and prints what it shows.
 * Not part of the test suite: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + StubServers.backend().url()
                + ", chat stand-in: 127.0.0.1:" + StubServers.xmpp().port());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The run time comes from the system property start.seconds and is 8 when it is unset; for
        // example, -Dstart.seconds=3 gives a 3000 ms window.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever background threads posted to the main looper since the last
            // pass, and the sleep gives those threads real time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view, and createBitmap throws if the width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        System.out.println("title: " + activity.getTitle());
        printTexts(screen);
        System.out.println("SMS outbox: " + StubServers.backend().smsOutbox);
    }

    private static void printTexts(View view) {
        // Returning here skips the view's whole subtree, so text under a GONE or INVISIBLE parent
        // is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
