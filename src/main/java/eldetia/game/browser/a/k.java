package eldetia.game.browser.a;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

final class k implements Runnable {
   private j a;
   private TextureView.SurfaceTextureListener b;

   k(j owner, TextureView.SurfaceTextureListener listener) {
      this.a = owner;
      this.b = listener;
   }

   /**
    * Posted by j's constructor to the UI thread: makes b and adds it to e at (0,0), sized h x i.
    */
   @Override
   public final void run() {
      this.a.b = new TextureView(this.a.d);
      this.a.b.setSurfaceTextureListener(this.b);
      this.a.e.addView(this.a.b, new AbsoluteLayout.LayoutParams(this.a.h, this.a.i, 0, 0));
   }
}
