package eldetia.game.browser.a;

import android.graphics.Bitmap;
import android.view.Surface;

/** A video render target as the engine sees it (j). */
public interface a {
   void a(int state);

   boolean b();

   void a();

   Bitmap c();

   void b(int state);

   void a(b listener);

   void c(int width);

   Surface d();

   void d(int height);
}
