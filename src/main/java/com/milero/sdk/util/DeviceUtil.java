/*
 * Collects device traits as plain strings: Android ID, telephony device ID, serial, Wi-Fi MAC,
 * model, OS and app version, and CPU and GPU text. getSystemId builds a lasting id by hashing a
 * usable MAC, or else taking a random UUID, and keeps it both in a static field and through
 * SpUtil. GPU details arrive later: once a GpuInfoSurfaceView's surface is created, its renderer
 * writes them into the shared gpuInfo field and into preferences, so getGpuInfo returns empty
 * until then. isEmulator combines a missing light sensor with the CPU text from readCpuInfo. Most
 * readers catch exceptions and fall back to an empty string, a fixed address or 0.
 */
package com.milero.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milero.sdk.helper.Digest;
import com.milero.sdk.helper.SpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceUtil {
    /**
     * Written by the GL renderer thread and read through getGpuInfo; it stays empty until a
     * surface has been created.
     */
    public static String gpuInfo = "";

    /**
     * Cache for getSystemId; once it is non-empty it is returned without touching preferences.
     */
    public static String systemId = "";

    /**
     * Locale.getDefault() is read once when the class loads, so later locale changes do not reach
     * the first entry.
     */
    public static final Locale[] LOCALES = {Locale.getDefault(), Locale.CHINESE, Locale.ENGLISH, Locale.KOREAN, Locale.TAIWAN};

    public DeviceUtil() {
    }

    public static String readCpuInfo() {
        String result = "";

        try {
            // Runs cat as a child process; lines are joined with no separator and lower-cased, so
            // callers match substrings such as "intel". Any IOException gives an empty string.
            String[] cmd = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder builder = new ProcessBuilder(cmd);
            Process process = builder.start();
            StringBuffer sb = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            return sb.toString().toLowerCase();
        } catch (IOException e) {
            ;
        }

        return result;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String setGpuInfo(String info) {
        gpuInfo = info;
        return gpuInfo;
    }

    public static String getGpuInfo() {
        return gpuInfo;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId;
        try {
            // Any exception, including a missing permission or a null TelephonyManager, gives an
            // empty string, while a null returned by the call itself is passed through.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        return deviceId;
    }

    public static String readWlanMacFile() {
        // Returned unchanged when the file can't be read; a readable but empty file gives null
        // from readLine.
        String mac = "02:00:00:00:00:00";

        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            mac = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mac;
    }

    public static String getMacAddress(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;

        String ret;
        // Picks a method by API level: below 23 asks WifiManager, exactly 23 reads the wlan0 sysfs
        // file, and 24 and above scans the network interfaces.
        if (sdkInt < Build.VERSION_CODES.M) {
            ret = getWifiMacAddress(context);
        } else if (sdkInt < Build.VERSION_CODES.N) {
            ret = readWlanMacFile();
        } else {
            ret = getWlanMacFromInterfaces();
        }

        return ret;
    }

    public static String getWlanMacFromInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> iterator = interfaces.iterator();

            // The inner loop skips interfaces until one named wlan0 (in any case) appears, and the
            // address of that first match is returned; if none matches, the fixed address is
            // returned.
            while(true) {
                NetworkInterface nif;
                do {
                    if(!iterator.hasNext()) {
                        return "02:00:00:00:00:00";
                    }

                    nif = iterator.next();
                } while(!nif.getName().equalsIgnoreCase("wlan0"));

                // An interface with no hardware address gives an empty string, which getDeviceUuid
                // treats as an unusable MAC.
                byte[] macBytes = nif.getHardwareAddress();
                if(macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();

                for(int i = 0; i < macBytes.length; ++i) {
                    byte b = macBytes[i];
                    // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A and
                    // 0xFF give "0A:FF:", and removing the trailing colon below leaves "0A:FF".
                    mac.append(String.format("%02X:", b));
                }

                if(mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }

                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "02:00:00:00:00:00";
        }
    }

    public static String getWifiMacAddress(Context context) {
        String ret;
        // A missing context or WifiManager gives the fixed address, but failed or null connection
        // info gives null; getDeviceUuid treats both as unusable.
        if(context == null) {
            ret = "02:00:00:00:00:00";
        } else {
            WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifi == null) {
                ret = "02:00:00:00:00:00";
            } else {
                WifiInfo info = null;
                try {
                    info = wifi.getConnectionInfo();
                } catch (Exception e) {
                }

                if(info == null) {
                    ret = null;
                } else {
                    ret = info.getMacAddress();
                    // Upper-casing with a fixed locale keeps this format the same as the
                    // interface-scan path, whatever the device language.
                    if(!TextUtils.isEmpty(ret)) {
                        ret = ret.toUpperCase(Locale.ENGLISH);
                    }
                }
            }
        }

        return ret;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber(Context context) {
        String serial = "";

        try {
            // Above API 24 Build.SERIAL is read. Otherwise ro.serialno is read through reflection.
            // If either gives nothing or "unknown", the SIM serial is tried, and only
            // SecurityException is caught there.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serial = Build.SERIAL;
            } else {
                // Reflective call to the hidden SystemProperties.get; the class object is passed
                // as the receiver, which a static method ignores.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", new Class[]{String.class});
                serial = (String)get.invoke(c, new Object[]{"ro.serialno"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            try {
                serial = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return serial;
    }

    public static String getSystemId(Context context) {
        if(!TextUtils.isEmpty(systemId)) {
            return systemId;
        } else {
            // The default is computed before the lookup, so getDeviceUuid runs on every cache miss
            // even when an id is stored; the stored value still wins, and writing it back keeps a
            // fresh UUID across launches.
            systemId = SpUtil.getString("xhsystemid", getDeviceUuid(context));
            SpUtil.putString("xhsystemid", systemId);
            return systemId;
        }
    }

    public static String getDeviceUuid(Context context) {
        String mac = getMacAddress(context);
        boolean macInvalid = TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac);

        // Hashing a usable MAC gives the same hardware the same id. A missing MAC, the fixed
        // address or a hashing error falls back to a random UUID, which stays stable only because
        // getSystemId stores it.
        if(!macInvalid) {
            try {
                return Digest.hash(mac);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UUID.randomUUID().toString();
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            // Looks up the app's own package; on NameNotFoundException these two methods return 0
            // and an empty string.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // no light sensor and an Intel/AMD CPU
    public static boolean isEmulator(Context context) {
        boolean ret = false;
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        boolean noLightSensor = sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        String cpuInfo = readCpuInfo();
        boolean intelOrAmdCpu = cpuInfo.contains("intel") || cpuInfo.contains("amd");
        // Both conditions must hold: an Intel device that has a light sensor is not reported, nor
        // is a device without one whose CPU text has neither word; empty CPU text always gives
        // false.
        if(noLightSensor && intelOrAmdCpu) {
            ret = true;
        }

        return ret;
    }

    public static class GpuInfoSurfaceView extends GLSurfaceView {
        public GpuInfoRenderer render;

        public GpuInfoSurfaceView(Context context) {
            super(context);

            try {
                // Asks for 8 bits each of red, green, blue and alpha with no depth or stencil
                // buffer; if anything here throws, render stays null and no GPU info is collected.
                setEGLConfigChooser(8, 8, 8, 8, 0, 0);
                this.render = new GpuInfoRenderer();
                this.setRenderer(this.render);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    public static class GpuInfoRenderer implements GLSurfaceView.Renderer {
        public GpuInfoRenderer() {
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            try {
                // Runs on the GL thread once the surface exists and forms renderer@vendor, which
                // is also saved under key_gpu_info; a failure empties gpuInfo but leaves the saved
                // value as it was.
                String renderer = gl.glGetString(GL10.GL_RENDERER);
                String vendor = gl.glGetString(GL10.GL_VENDOR);
                setGpuInfo(renderer + "@" + vendor);
                SpUtil.putString("key_gpu_info", getGpuInfo());
            } catch (Throwable e) {
                e.printStackTrace();
                setGpuInfo("");
            }

        }

        /**
         * Resizing and drawing need no work; the view exists only so that onSurfaceCreated runs.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        public void onDrawFrame(GL10 gl) {
        }
    }
}
