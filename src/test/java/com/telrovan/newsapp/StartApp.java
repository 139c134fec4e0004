/*
 * Launches the app as a user would, through the package's launcher intent, and waits for the first
 * list page. It then prints the title and each row and writes a screenshot of the whole window.
 * Native graphics mode makes drawing produce real pixels, so the saved image shows the screen.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;

import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command: launches the app through its launcher intent on the host (HostApplication
 * starts both stand-ins), prints the first page it shows and saves a screenshot to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails at once if the launcher activity is not a MainActivity.
        MainActivity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(MainActivity.class), launcher).setup().get();
        Host.until(() -> !Host.ids(Host.list(activity)).isEmpty());
        // Lets the pictures of the first rows arrive.
        Thread.sleep(1000);
        Host.until(() -> true);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (Post post : Host.list(activity).mDataArray) {
            // Html.fromHtml drops the markup in titles; each post is expected to have a first
            // category.
            System.out.println(post instanceof AdPost ? "  Advertisement: " + post.getUrl()
                    : "  " + Html.fromHtml(post.getTitle()) + " | " + post.getCategories().get(0).getTitle() + " | " + post.getDate());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
