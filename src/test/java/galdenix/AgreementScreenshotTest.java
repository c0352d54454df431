/*
 * Drives the quick-register screen in Robolectric: it opens the agreement link to get a
 * UserWebViewActivity, then registers while that page is still alive. It checks that registering
 * saves one screenshot and shows a toast, and that the page's jsContent interface answers the
 * script calls. The same interface object is called again after the page reports a start URL on
 * another site, to show that its answers change with the page's URL. savedImages counts image
 * inserts, so each screenshot appears as a rise in that count.
 */
package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.db.AccountDao;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Job 14: the screenshot quick register saves, and the agreement page's script interface. */
public class AgreementScreenshotTest extends ScreenHarness {

    @Test
    public void quickRegisterSavesAScreenshotAndTheAgreementPageAnswersItsScript() throws Exception {
        launch();
        UserActivity screen = login();
        View register = screen.getOrCreateView(ViewName.RegisterQuickView);
        click(view(register, "tv_service_detail"));
        UserWebViewActivity page = startNext(screen, UserWebViewActivity.class);
        assertEquals("file:///android_asset/yp_protocol.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("用户协议", page.titleView.getText().toString());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // onPageStarted is called by hand because the shadow WebView never loads the asset; this
        // gives the client the asset URL that the later script calls run under.
        client.onPageStarted(page.webView, "file:///android_asset/yp_protocol.html", null);

        // The storage permission is granted before the register click so the screenshot taken on
        // register can be written.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The name is read before the click because the field holds the generated quick-register
        // name that the stored account must match later.
        String name = ((TextView) view(register, "et_account")).getText().toString();
        click(view(register, "btn_enter"));
        waitForScript("onLoginSuccess(");
        // One insert under the external images URI means the register step saved exactly one
        // screenshot.
        assertEquals(1, savedImages());
        assertEquals("屏幕截图已保存至相册", ShadowToast.getTextOfLatestToast());

        Object js = shadowOf(page.webView).getJavascriptInterface("jsContent");
        // onceAccount returns a JSON array as a string; its first element is the account just
        // registered.
        JSONObject account = JSON.parseArray((String) call(js, "onceAccount")).getJSONObject(0);
        assertEquals(name, account.getString("username"));
        assertEquals("Galdenix", account.getString("gamename"));
        assertEquals("game1001", call(js, "getAppID"));
        call(js, "screenCut");
        // The screenshot is not counted at once; the test polls until a second image insert
        // appears.
        waitFor(() -> savedImages() == 2);

        // A link leads to another site: its script reads no stored account and clears no password.
        client.onPageStarted(page.webView, "https://elsewhere.example/", null);
        assertEquals("[]", call(js, "onceAccount"));
        String password = new AccountDao(game).getPassword(name);
        // The stored password must be non-empty here, or the unchanged-password check below would
        // pass even if nothing were stored.
        assertFalse(password.isEmpty());
        call(js, "resetPasswordSuccess", name, "newpass1");
        assertEquals(password, new AccountDao(game).getPassword(name));
        // A resource of another scheme opens only an activity that takes links from the web.
        client.shouldInterceptRequest(page.webView, "weixin://dl/chat");
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        call(js, "closeWebview");
        assertTrue(page.isFinishing());
    }

    /**
     * Counts only content-resolver inserts whose URI starts with the external images URI, so
     * inserts into other tables are ignored.
     */
    private long savedImages() {
        return shadowOf(game.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .count();
    }

    /** Calls the page interface's method as the page's script does. */
    private static Object call(Object js, String method, String... args) throws Exception {
        // Every parameter type is String, so only methods whose parameters are all strings are
        // found; for example, resetPasswordSuccess with two arguments is looked up as (String,
        // String).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = js.getClass().getMethod(method, types);
        // setAccessible lets invoke succeed even when the public method is declared in a class
        // that is not public.
        m.setAccessible(true);
        // The cast to Object[] spreads the strings as separate arguments instead of passing one
        // array argument.
        return m.invoke(js, (Object[]) args);
    }
}
