/*
 * Mirrors the frames of a TextureView into one reusable ARGB_8888 Bitmap. The constructor sizes
 * that bitmap to the display's pixel metrics and posts a k built from this instance to the UI
 * thread. The SurfaceTexture callbacks create surface, notify the registered listeners and raise
 * frameAvailable. Callers poll b() and pull a frame with c(). c(int) and d(int) resize the bitmap
 * one axis at a time, and a() posts l to detach the view and release the surface on the UI thread.
 */
package eldetia.game.browser.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

/**
 * Exposes a TextureView's frames as a Bitmap. frameAvailable is raised on each new frame and cleared
 * when a frame is copied out.
 */
public final class j implements TextureView.SurfaceTextureListener, a {
   /**
    * c() copies frames from this view and l removes it from container, so it must be set before
    * c() runs.
    */
   TextureView textureView;
   /**
    * Raised by onSurfaceTextureUpdated and onSurfaceTextureAvailable, cleared by c() and reported
    * by b().
    */
   private boolean frameAvailable;
   /**
    * Null until onSurfaceTextureAvailable runs, and null again after l runs.
    */
   Surface surface;
   /**
    * Listeners are notified in insertion order on each onSurfaceTextureAvailable; one added twice
    * is notified twice.
    */
   private ArrayList<b> listeners = new ArrayList<>();
   AbsoluteLayout container = null;
   Context context;
   Bitmap bitmap;
   /**
    * width and height always match bitmap's size, so the resize methods can skip a reallocation
    * when a dimension is unchanged.
    */
   int width;
   int height;

   /**
    * context must be an Activity that provides WINDOW_SERVICE, because the constructor casts it in
    * order to post to the UI thread.
    */
   public j(Context context, AbsoluteLayout container) {
      this.context = context;
      this.container = container;
      this.frameAvailable = false;
      WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      this.width = metrics.widthPixels;
      this.height = metrics.heightPixels;
      // A display of 1080x1920 gives a buffer of 1080*1920*4 bytes, about 8.3 MB.
      this.bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
      ((Activity)this.context).runOnUiThread(new k(this, this));
   }

   @Override
   public final void a(int state) {
   }

   @Override
   public final boolean b() {
      return this.frameAvailable;
   }

   @Override
   public final void a() {
      Log.i("LayaVideo", "[Debug][Video] dispose");
      ((Activity)this.context).runOnUiThread(new l(this));
   }

   @Override
   public final Bitmap c() {
      // The flag is cleared before the copy, so a frame that arrives during getBitmap raises it
      // again and is not lost.
      this.frameAvailable = false;
      // getBitmap fills the preallocated bitmap, so no new Bitmap is made per frame. Every call
      // returns the same object, and the next c() overwrites it.
      this.textureView.getBitmap(this.bitmap);
      return this.bitmap;
   }

   @Override
   public final void b(int state) {
   }

   @Override
   public final void a(b listener) {
      this.listeners.add(listener);
   }

   @Override
   public final void c(int width) {
      // Only the width changes. For example, c(720) on a 1080x1920 buffer yields a new 720x1920
      // bitmap, and the old frame is dropped.
      if (this.width != width) {
         this.bitmap = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
         this.width = width;
      }

   }

   @Override
   public final Surface d() {
      return this.surface;
   }

   @Override
   public final void d(int height) {
      // Only the height changes, and the old frame is dropped with the old bitmap.
      if (this.height != height) {
         this.bitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_8888);
         this.height = height;
      }

   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
      this.frameAvailable = true;
   }

   @Override
   public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      this.surface = new Surface(texture);
      // A fresh surface counts as a pending frame. Listeners run only after surface is set, so d()
      // returns it to them.
      this.frameAvailable = true;

      for(int index = 0; index < this.listeners.size(); ++index) {
         this.listeners.get(index).onRenderTargetCreated();
      }

   }

   @Override
   public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      // Returning true lets the TextureView release the SurfaceTexture, which nothing else holds.
      return true;
   }

   @Override
   public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
   }
}
