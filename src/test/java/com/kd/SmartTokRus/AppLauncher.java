/*
 * Drives one app start under Robolectric. The StandIns servers come up first, and every permission
 * the manifest requests is granted. Then the launcher activity is built, and after 3 s of looper
 * time the activity it started is built in turn and given 1 s more. That screen's visible views
 * are printed depth-first, then laid out at 1080×1920 px and drawn to a PNG. The servers stop in
 * finally, whatever fails before.
 */
package com.kd.SmartTokRus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIns;

/**
 * The start command (README): starts the stand-ins of stubs/test/java on 127.0.0.1, then the app from
 * its launcher activity as its host does, lets the splash move on after its 2 s, prints the screen it
 * lands on (the view tree with ids and texts) and writes target/screen.png.
 * Its name keeps it out of a plain test run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandIns standIns = StandIns.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // Granting the whole requested list up front makes the splash take the path of a user
            // who has already accepted every permission.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent's component, so the launcher entry in the
            // manifest decides which activity starts.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(cls, launch).setup();
            // 3 s of looper time covers the splash's 2 s delay, and idleFor runs every task that
            // falls due within that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // Robolectric only records a started intent, so the next screen is taken from that
            // record and built by hand. If nothing was started, screen stays null and the run ends
            // after printing (none).
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Screen: " + (screen == null ? "(none)" : screen.getClass().getName()));
            if (screen == null) {
                return;
            }
            View root = screen.getWindow().getDecorView();
            print(root, "");
            // Exact specs give the tree a fixed 1080×1920 frame, and measure and layout must run
            // before draw so that every view has bounds.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            standIns.stop();
        }
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Each level down
        // adds two spaces, so a visible TextView with id title inside a LinearLayout prints as
        // LinearLayout, then an indented TextView #title with its quoted text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName turns the integer id into its bare resource name. Views with NO_ID
        // print without a # part.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
