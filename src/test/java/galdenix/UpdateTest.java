/*
 * Checks the in-game update. The dialog offers the file named by update_url, DownloadService
 * fetches it from the harness server, and install waits for permission to install from unknown
 * sources. With no update_url the dialog only reports that the game is up to date. A seeded
 * 200000-byte random payload lets the saved file be compared byte for byte.
 */
package galdenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.helper.StoragePaths;
import com.milero.sdk.io.IoUtils;
import com.milero.sdk.services.DownloadService;
import com.milero.sdk.view.dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class UpdateTest extends GameHarness {

    @Test
    public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        byte[] apk = new byte[200000];
        new Random(7).nextBytes(apk);
        server.putFile("game-2.apk", apk);
        server.config.put("update_url", server.url() + "/files/game-2.apk");
        launch();

        YPSdk.get().update();
        UpdateDialog dialog = YPSdk.get().updateDialog;
        assertEquals("发现新版本，是否下载更新？", dialog.messageView.getText().toString());
        click(dialog.downloadButton);
        // The download button only starts DownloadService. The test builds the service from that
        // intent and runs it itself.
        Intent start = shadowOf(game).getNextStartedService();
        assertEquals(server.url() + "/files/game-2.apk", start.getStringExtra("url"));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start);
        service.create().startCommand(0, 1);
        // The test waits for the completion text, and the progress bar then reads 100.
        waitFor(() -> "下载完成".equals(dialog.messageView.getText().toString()));
        service.destroy();
        assertEquals(100, dialog.progressBar.getProgress());

        // Installing from unknown sources is off: the player is sent to its settings page first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开允许来自此来源，请去设置中开启此权限", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
        // The permission is granted before the settings result returns, so handling that result
        // goes straight to the install intent.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_OK, null);

        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        // The file is shared through the app's fileprovider under /download, and the installer is
        // given read permission.
        assertEquals(game.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("/download/game-2.apk", uri.getPath());
        try (InputStream in = new FileInputStream(new File(StoragePaths.getDownloadDir(), "game-2.apk"))) {
            assertArrayEquals(apk, IoUtils.readAll(in));
        }
    }

    @Test
    public void withoutUpdateUrlThereIsNothingToDownload() {
        launch();
        YPSdk.get().update();
        UpdateDialog dialog = YPSdk.get().updateDialog;
        // With no update_url in the config, the dialog reports the current version and hides the
        // download button.
        assertEquals("当前已是最新版本", dialog.messageView.getText().toString());
        assertEquals(android.view.View.GONE, dialog.downloadButton.getVisibility());
    }
}
