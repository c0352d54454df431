package eldetia.game.browser.a;

import android.view.TextureView;
import android.widget.AbsoluteLayout;

final class k implements Runnable {
   private j owner;
   private TextureView.SurfaceTextureListener listener;

   k(j owner, TextureView.SurfaceTextureListener listener) {
      this.owner = owner;
      this.listener = listener;
   }

   /**
    * Posted by j's constructor to the UI thread: makes textureView and adds it to container at
    * (0,0), sized width x height.
    */
   @Override
   public final void run() {
      this.owner.textureView = new TextureView(this.owner.context);
      this.owner.textureView.setSurfaceTextureListener(this.listener);
      this.owner.container.addView(this.owner.textureView, new AbsoluteLayout.LayoutParams(this.owner.width, this.owner.height, 0, 0));
   }
}
