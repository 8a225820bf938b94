/*
 * Runs as a Robolectric JUnit test and opens the package's launcher activity. It resolves the
 * launch intent to an activity class, drives that activity through setup and runs the main
 * looper's pending work. It then draws the window's decor view into a bitmap and writes the bitmap
 * as a PNG. The @Config qualifiers fix the screen size and density, and native graphics mode lets
 * the drawing render into the bitmap.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app by hand: `mvn -q -Pstart test` launches the manifest's launcher activity under Robolectric
 * and writes target/screenshots/start.png (or -Dscreenshot=path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // The launch intent names its activity only by class name. asSubclass throws
        // ClassCastException when that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        File png = new File(System.getProperty("screenshot", "target/screenshots/start.png"));
        // try-with-resources closes the controller once the screenshot is written, which ends the
        // activity's lifecycle.
        try (ActivityController<? extends Activity> controller = start(type, launch)) {
            // Idling runs the posted layout work, so the decor view is measured before it is
            // drawn. Without it the width and height could be zero, and createBitmap throws on a
            // zero size.
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            // At w360dp-h640dp-xhdpi (density 2.0) this gives a bitmap of about 720 by 1280
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile matters here because a bare relative name such as start.png has a
            // null parent. mkdirs then creates any missing folders.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("Started " + type.getName() + "; screenshot: " + png.getAbsolutePath());
    }

    /**
     * The generic helper binds the wildcard class to T so that buildActivity accepts it. setup
     * runs create, start, postCreate, resume and visible in that order.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
