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
 * Exposes a TextureView's frames as a Bitmap. f is raised on each new frame and cleared when a
 * frame is copied out.
 */
public final class j implements TextureView.SurfaceTextureListener, a {
   TextureView b;
   private boolean f;
   Surface c;
   private ArrayList a = new ArrayList();
   AbsoluteLayout e = null;
   Context d;
   Bitmap g;
   int h;
   int i;

   public j(Context context, AbsoluteLayout container) {
      this.d = context;
      this.e = container;
      this.f = false;
      WindowManager windowManager = (WindowManager)this.d.getSystemService("window");
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      this.h = metrics.widthPixels;
      this.i = metrics.heightPixels;
      // The copy target starts at full display size. c(int) and d(int) reallocate it only when one
      // side changes.
      this.g = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
      ((Activity)this.d).runOnUiThread(new k(this, this));
   }

   @Override
   public final void a(int state) {
   }

   @Override
   public final boolean b() {
      return this.f;
   }

   @Override
   public final void a() {
      Log.i("LayaVideo", "[Debug][Video] dispose");
      ((Activity)this.d).runOnUiThread(new l(this));
   }

   @Override
   public final Bitmap c() {
      // Cleared before the copy, so a frame that arrives meanwhile raises it again.
      this.f = false;
      this.b.getBitmap(this.g);
      return this.g;
   }

   @Override
   public final void b(int state) {
   }

   @Override
   public final void a(b listener) {
      this.a.add(listener);
   }

   @Override
   public final void c(int width) {
      // The current height is kept. For example, a 720 width with height 1280 gives a 720x1280
      // bitmap.
      if (this.h != width) {
         this.g = Bitmap.createBitmap(width, this.i, Bitmap.Config.ARGB_8888);
         this.h = width;
      }

   }

   @Override
   public final Surface d() {
      return this.c;
   }

   @Override
   public final void d(int height) {
      if (this.i != height) {
         this.g = Bitmap.createBitmap(this.h, height, Bitmap.Config.ARGB_8888);
         this.i = height;
      }

   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
      this.f = true;
   }

   @Override
   public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      this.c = new Surface(texture);
      // A fresh surface counts as a pending frame. Listeners run only after c is set, so d()
      // returns it to them.
      this.f = true;

      for(int index = 0; index < this.a.size(); ++index) {
         ((b)this.a.get(index)).onRenderTargetCreated();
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
