package com.ixvidor.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: Robolectric's holder gives no canvas, so this one hands out a
 * landscape drawing surface and keeps the last posted frame as the screen.
 */
@Implements(SurfaceView.class)
public class HostSurfaceShadow extends ShadowSurfaceView {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    private final Surface surface = new Surface();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return surface;
    }

    public Surface surface() {
        return surface;
    }

    public static final class Surface extends FakeSurfaceHolder {
        private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final Canvas canvas = new Canvas(frame);
        private int posted;

        /** Calls surfaceCreated and surfaceChanged on the view's callbacks, at the surface's size. */
        public void create() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(0, WIDTH, HEIGHT);
        }

        @Override
        public Canvas lockCanvas() {
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas c) {
            new Canvas(screen).drawBitmap(frame, 0, 0, null);
            posted++;
            notifyAll();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, WIDTH, HEIGHT);
        }

        /** A copy of the last posted frame. */
        public synchronized Bitmap screen() {
            return screen.copy(Bitmap.Config.ARGB_8888, false);
        }

        public synchronized int posted() {
            return posted;
        }
    }
}
