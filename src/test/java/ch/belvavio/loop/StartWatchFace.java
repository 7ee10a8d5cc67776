/*
 * Renders the face to be looked at by eye and asserts nothing. It starts the engine on a 400 by
 * 400 bitmap holder and saves the interactive frame, then the ambient frame, as PNG files. It then
 * builds the settings activity and prints the title of each laid-out row. Every state change is
 * followed by idling the main looper, so posted work draws before the bitmap is saved.
 */
package ch.belvavio.loop;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.belvavio.loop.config.ConfigActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the face as the Wear system would, as a new user gets it: draws one interactive and one
 * ambient frame into target/, then opens the settings screen and prints its rows.
 * Run: mvn -B test -Dtest=StartWatchFace -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatchFace {

    @Test
    public void start() throws Exception {
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400, 400);
        MyWatchFace.Engine engine = Host.startFace(holder);
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idle();
        // FileOutputStream needs the target directory to exist, otherwise save throws before
        // anything is written.
        save(holder.bitmap, "target/watchface.png");

        engine.onAmbientModeChanged(true);
        shadowOf(getMainLooper()).idle();
        save(holder.bitmap, "target/watchface-ambient.png");

        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // measure with 0, 0 passes UNSPECIFIED specs. The 4000 pixel tall layout lets the list
        // attach enough rows, since getChildCount counts only attached rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 4000);
        System.out.println("Settings rows:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.titleView);
            System.out.println("  " + title.getText());
        }
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
