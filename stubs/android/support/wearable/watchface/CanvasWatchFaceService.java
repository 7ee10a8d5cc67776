// Stand-in for the Wearable support library's CanvasWatchFaceService: a wallpaper service whose
// engine draws the face on a canvas. The Wear system hosts the engine and calls its members
// (onCreate, onSurfaceChanged, onAmbientModeChanged, onTimeTick, onVisibilityChanged, onDestroy).
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder surfaceHolder;
        private boolean inAmbientMode;
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;
        }

        /** Draws the face into bounds, the surface's frame. */
        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame now, when the surface has a canvas to draw on. */
        public void invalidate() {
            // This stub draws at once, while the library's invalidate only schedules a frame for
            // later.
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas == null) return;
            try {
                onDraw(canvas, surfaceHolder.getSurfaceFrame());
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        /** Called by the system once a minute. */
        public void onTimeTick() {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        /** Whether the host last reported the face visible. */
        @Override
        public boolean isVisible() {
            return visible;
        }
    }
}
