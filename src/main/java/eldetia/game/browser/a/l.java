package eldetia.game.browser.a;

final class l implements Runnable {
   private j owner;

   l(j owner) {
      this.owner = owner;
   }

   /**
    * j.a() posts this to the UI thread because it detaches textureView from container. Afterwards
    * surface is released, and textureView, bitmap and surface are null.
    */
   @Override
   public final void run() {
      this.owner.container.removeView(this.owner.textureView);
      if (this.owner.surface != null) {
         this.owner.surface.release();
      }
      this.owner.textureView = null;
      this.owner.bitmap = null;
      this.owner.surface = null;
   }
}
