package galdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milero.sdk.ui.ViewName;
import com.milero.sdk.user.UserActivity;
import com.milero.sdk.user.UserWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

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

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = ((TextView) view(register, "et_account")).getText().toString();
        click(view(register, "btn_enter"));
        waitForScript("onLoginSuccess(");
        assertEquals(1, savedImages());
        assertEquals("屏幕截图已保存至相册", ShadowToast.getTextOfLatestToast());

        Object js = shadowOf(page.webView).getJavascriptInterface("jsContent");
        JSONObject account = JSON.parseArray((String) call(js, "onceAccount")).getJSONObject(0);
        assertEquals(name, account.getString("username"));
        assertEquals("Galdenix", account.getString("gamename"));
        assertEquals("game1001", call(js, "getAppID"));
        call(js, "screenCut");
        waitFor(() -> savedImages() == 2);
        call(js, "closeWebview");
        assertTrue(page.isFinishing());
    }

    private long savedImages() {
        return shadowOf(game.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                .count();
    }

    /** Calls the page interface's method as the page's script does. */
    private static Object call(Object js, String method) throws Exception {
        Method m = js.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(js);
    }
}
