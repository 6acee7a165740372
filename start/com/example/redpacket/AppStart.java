package com.example.redpacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in Robolectric as a phone would. It starts the stub server, launches
 * the launcher activity, prints the texts the screen shows and writes a picture of it to target/start.png.
 * Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        System.out.println("stub server: " + System.getProperty("redpacket.url"));
        Activity screen = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        // Work posted during setup runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(root);
        // createBitmap throws if the root was not laid out and its width or height is 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target folder must exist, or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // GONE and INVISIBLE views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
