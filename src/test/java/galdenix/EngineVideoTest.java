/*
 * Checks the object under test against the game's AbsoluteLayout container: one TextureView child
 * is added at full screen, a surface is supplied by calling the view's SurfaceTextureListener
 * directly, a frame is copied at a requested size, and the child is removed again. The test idles
 * the main looper before each child-count check, so work queued on the main looper has run.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.AbsoluteLayout;

import eldetia.game.browser.a.j;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The engine's video layer: a TextureView placed in the game's container as a render target. */
public class EngineVideoTest extends GameHarness {

    @Test
    public void videoTargetAddsItsViewAnnouncesTheSurfaceCopiesFramesAndDisposes() {
        launch();
        AbsoluteLayout container = game.mLayout;
        j video = new j(game, container);
        // Runs the main-looper work queued during construction before the container's children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        TextureView view = (TextureView) container.getChildAt(0);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        // One formatted string reports size and position together on failure; on a 1080x1920
        // display the expected value is "1080x1920@0,0".
        assertEquals(width + "x" + height + "@0,0", lp.width + "x" + lp.height + "@" + lp.x + "," + lp.y);

        final List<Surface> heard = new ArrayList<>();
        video.a(() -> heard.add(video.d()));
        video.a(() -> heard.add(video.d()));
        assertFalse(video.b());
        // The system hands the view its surface.
        SurfaceTexture texture = new SurfaceTexture(0);
        // The listener is called by hand because Robolectric never creates a surface for the view;
        // both lambdas given earlier must then have run, so the list holds two entries.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
        assertEquals(2, heard.size());
        assertNotNull(heard.get(0));
        // The surface the second lambda saw is the same object that is returned after the
        // callback.
        assertSame(video.d(), heard.get(1));
        assertTrue(video.b());

        // A copy takes the pending frame; the next frame raises the flag again.
        video.c(320);
        video.d(240);
        Bitmap frame = video.c();
        assertEquals(320 + "x" + 240, frame.getWidth() + "x" + frame.getHeight());
        assertFalse(video.b());
        // Calling onSurfaceTextureUpdated stands for a new frame arriving on the texture.
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        assertTrue(video.b());
        // A second copy returns the same Bitmap object as the first, not a new one.
        assertSame(frame, video.c());

        video.a();
        // Main-looper work is idled before the container is checked for removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertNull(video.d());
    }
}
