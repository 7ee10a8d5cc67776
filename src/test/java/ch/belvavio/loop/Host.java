package ch.belvavio.loop;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.belvavio.loop.config.ConfigActivity;

import org.robolectric.Robolectric;

/** The host's part in tests: the face's engine on a surface, recorded frames, and the settings rows a user taps. */
public final class Host {
    private Host() {
    }

    /** Builds the face's service and creates its engine on the holder's surface, as the Wear system does. */
    public static MyWatchFace.Engine startFace(BitmapSurfaceHolder holder) {
        // onCreateEngine only builds the engine. onCreate and onSurfaceChanged are then called in
        // the system's order; the surface change must come last so the painters exist.
        MyWatchFace.Engine engine = Robolectric.buildService(MyWatchFace.class).create().get().onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.bitmap.getWidth(), holder.bitmap.getHeight());
        return engine;
    }

    /** One frame of the face on a canvas that records what was drawn. */
    public static RecordingCanvas frame(MyWatchFace.Engine engine) {
        RecordingCanvas canvas = new RecordingCanvas();
        // The bounds stay 400 by 400 whatever the holder's size.
        engine.onDraw(canvas, new Rect(0, 0, 400, 400));
        return canvas;
    }

    /** The clickable row titled title (a string resource id or a String), or null when the list has none. */
    public static View row(Activity activity, Object title) {
        // A title that is not an Integer must be a String, or the cast throws.
        String text = title instanceof Integer ? activity.getString((Integer) title) : (String) title;
        RecyclerView list = activity.findViewById(
                activity instanceof ConfigActivity ? R.id.recyclerView : R.id.settingView);
        // The list is laid out 4000 pixels tall so it binds many rows. A row below that height is
        // not found.
        list.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without an itemLayout are skipped.
            View item = list.getChildAt(i).findViewById(R.id.itemLayout);
            if (item != null && text.equals(((TextView) item.findViewById(R.id.titleView)).getText().toString())) {
                return item;
            }
        }
        return null;
    }
}
