package eldetia.game.browser.a;

/** Hears that a render target's surface exists. */
public interface b {
   void onRenderTargetCreated();
}
