/*
 * Captures the current activity's root view as a bitmap scaled to 80%, keeps it in the static
 * lastBitmap, and can write it to the photo gallery. saveScreenshotWithPermission turns on
 * saveEnabled and either captures at once or asks for storage permission; the activity must
 * forward its permission result to onPermissionResult, which captures after a grant.
 * showSaveDialog offers to save the bitmap already held in lastBitmap, reports to the static
 * callback and then clears lastBitmap. All state is static and shared: lastBitmap, saveEnabled and
 * callback.
 */
package com.milero.sdk.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.milero.sdk.cp.YPSdk;
import com.milero.sdk.dialog.ConfirmDialog;
import com.milero.sdk.helper.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotUtil {
    /**
     * Latest capture, replaced by each captureView and cleared by either dialog button.
     */
    public static Bitmap lastBitmap;

    /**
     * When true, captureView also writes each capture to the gallery; in this class only
     * saveScreenshotWithPermission sets it, and only to true.
     */
    public static boolean saveEnabled;

    /**
     * Told when the save dialog finishes through either button, and separately when it is
     * dismissed.
     */
    public interface ScreenshotListener{
        void onFinished();

        void onDismiss();
    }

    public static ScreenshotListener callback;

    /**
     * Returns its argument so the call can be assigned or chained.
     */
    public static Bitmap setLastBitmap(Bitmap lastBitmap) {
        ScreenshotUtil.lastBitmap = lastBitmap;
        return lastBitmap;
    }

    public static ScreenshotListener getCallback() {
        return callback;
    }

    /**
     * On API 23 and up without storage permission, a prior refusal only shows a toast and returns;
     * otherwise permission is requested with code 8453 and the capture waits for
     * onPermissionResult. With permission, or below API 23, it captures and saves at once,
     * toasting success or failure.
     */
    public static void saveScreenshotWithPermission(final Activity activity){
        saveEnabled = true;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    !=PackageManager.PERMISSION_GRANTED) {
                //进入到这里代表没有权限.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //这里是拒绝给APP权限
                    YPSdk.get().showToast("用户已经拒绝此权限，请前往设置打开权限！");
                    return;
                }

                //申请权限
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8453);
            }else{
                try {
                    captureView(activity, activity.getWindow().getDecorView().getRootView());
                    YPSdk.get().showToast("屏幕截图已保存至相册");
                } catch (Exception e) {
                    YPSdk.get().showToast("截图保存失败");
                }
            }
        }else{
            try {
                captureView(activity, activity.getWindow().getDecorView().getRootView());
                YPSdk.get().showToast("屏幕截图已保存至相册");
            } catch (Exception e) {
                YPSdk.get().showToast("截图保存失败");
            }
        }
    }

    /**
     * Code 8453 repeats the capture after a grant; code 8454 opens the save dialog instead. An
     * empty grantResults, as from a cancelled request, counts as a denial.
     */
    public static void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == 8453){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    captureView(activity, activity.getWindow().getDecorView().getRootView());
                    YPSdk.get().showToast("屏幕截图已保存至相册");
                } catch (Exception e) {
                    YPSdk.get().showToast("截图保存失败");
                }
            } else {
                YPSdk.get().showToast("无法动态申请权限，请前往设置打开权限");
            }
        }else if(requestCode == 8454){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSaveDialog(activity);
            } else {
                YPSdk.get().showToast("无法动态申请权限，请前往设置打开权限");
            }
        }
    }

    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName) throws IOException {
        // From API 29 the bitmap goes straight into MediaStore with no file on disk; below that a
        // JPEG is written under DCIM and then registered with MediaStore and a media scan.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            LogUtil.debug("save in sdk 29....");

            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, "");
        }else{
            String path;
            // The brand match is exact and case-sensitive; only that brand writes into
            // DCIM/Camera.
            if (Build.BRAND.equals("Xiaomi")) {
                // 小米手机
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
            } else {
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
            }

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                path = context.getExternalFilesDir(null).getPath() + "/" + fileName;
            }

            File saveFile = new File(path);

            // A file left with the same timestamp name is removed before writing.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            // The written file is also inserted into MediaStore. The scan broadcast below is sent
            // even when compression returns false; the stream is closed either way.
            try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                // JPEG quality 90 out of 100.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                    outputStream.flush();
                    outputStream.close();
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), saveFile.getAbsolutePath(), fileName, null);
                }
            }

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
    }

    /**
     * 截屏
     *
     * @param view view
     */
    public static void captureView(Context context, View view) throws IOException {
        // A view not yet laid out has width or height 0, and Bitmap.createBitmap then throws
        // IllegalArgumentException.
        int w = view.getWidth();
        int h = view.getHeight();

        lastBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lastBitmap);
        // Lays the view out at its current size from the origin so it draws fully into the canvas.
        view.layout(0, 0, w, h);
        view.draw(canvas);

        Matrix matrix = new Matrix();
        // Scales both sides to 80% with filtering, so a 1080x1920 capture becomes 864x1536.
        matrix.postScale(0.8f, 0.8f);
        lastBitmap = Bitmap.createBitmap(lastBitmap, 0, 0, lastBitmap.getWidth(),
                lastBitmap.getHeight(), matrix, true);

        long times = System.currentTimeMillis();
        //转化为Date.
        Date date = new Date(times);
        // Names are a 14-digit local-time stamp plus ".JPEG", precise to the second, so two
        // captures in the same second share a name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = sdf.format(date);

        // Without saveEnabled the capture is only kept in lastBitmap, where showSaveDialog can
        // save it later.
        if(saveEnabled){
            saveBitmapToAlbum(context, lastBitmap, strDate + ".JPEG");
        }
    }

    public static Bitmap getLastBitmap() {
        return lastBitmap;
    }

    /**
     * Something must have filled lastBitmap before this is shown; the dialog does not capture by
     * itself.
     */
    public static void showSaveDialog(final Activity activity){
        ConfirmDialog dialog = new ConfirmDialog(activity, "确认保存",
                "是否将账号密码截图保存至相册？");
        dialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports completion without saving and drops the held bitmap.
                dialog.dismiss();

                if(getCallback() != null){
                    getCallback().onFinished();
                }

                setLastBitmap(null);
            }
        });

        dialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Saving happens only when a callback is set; without one the bitmap is just
                // dropped, with no toast.
                if(getCallback() != null){
                    try{
                        if(getLastBitmap() != null){
                            long times = System.currentTimeMillis();
                            //转化为Date.
                            Date date = new Date(times);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String strDate = sdf.format(date);

                            saveBitmapToAlbum(activity, getLastBitmap(), strDate + ".JPEG");
                            YPSdk.get().showToast("屏幕截图已保存至相册");
                        }else{
                            YPSdk.get().showToast("截图保存失败");
                        }
                    }catch (Exception e){
                        YPSdk.get().showToast("截图保存失败");
                    }

                    getCallback().onFinished();
                }

                // Cleared only after the save attempt, so the bitmap is still there for
                // saveBitmapToAlbum above.
                setLastBitmap(null);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwarded to the callback's onDismiss, apart from the onFinished reported by the
                // buttons.
                if(getCallback() != null){
                    getCallback().onDismiss();
                }
            }
        });

        dialog.setLeftText("取消保存");
        dialog.setRightText("保存相册");

        dialog.show();
    }
}
