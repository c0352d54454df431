package eldetia.game.browser.a;

final class l implements Runnable {
   private j a;

   l(j owner) {
      this.a = owner;
   }

   /**
    * j.a() posts this to the UI thread because it detaches b from e. Afterwards c is released, and
    * b, g and c are null.
    */
   @Override
   public final void run() {
      this.a.e.removeView(this.a.b);
      if (this.a.c != null) {
         this.a.c.release();
      }
      this.a.b = null;
      this.a.g = null;
      this.a.c = null;
   }
}
