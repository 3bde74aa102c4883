/*
 * Smoke run of the app. It resolves the launcher activity from the manifest the way the home
 * screen would and builds it through the full Robolectric lifecycle. If that screen starts another
 * activity at once, it builds that one too. For each screen it lets two seconds of main-looper
 * time pass, prints every visible TextView's text or hint, and draws the window into a PNG.
 */
package com.example.unique.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric standing in for the phone: the launcher activity from the
 * manifest, then the screen it asks for. Prints each screen's texts and writes it to target/.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity screen = show(Class.forName(info.name).asSubclass(Activity.class), launch);
        // Only the first activity the launcher screen started is followed; anything that second
        // screen starts is not shown.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null)
            show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static Activity show(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted and delayed work, such as one-second animations, before texts and pixels are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("== " + type.getSimpleName() + ":" + texts);
        // setup() lays the window out, so the decor has a size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws.
        File png = new File("target", type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen written to " + png);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field reports its hint instead, so empty EditTexts still show what they ask
            // for.
            texts.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
