package com.velririo.common.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Looks for signs that the app runs in a QEMU-based emulator (the Android SDK emulator and its
 * derivatives), and reports how many of the signs were found.
 */
public final class FindEmulator {

    /**
     * Device files only the QEMU emulator provides.
     */
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
    };

    private FindEmulator() {
    }

    /**
     * Percentage of the emulator signs found, from 0 (none, a real device) to 100 (all).
     */
    public static int getQEmuEnvDetectRate(Context context) {
        int found = 0;
        int checks = 0;

        for (String path : QEMU_FILES) {
            checks++;
            if (new File(path).exists()) {
                found++;
            }
        }

        checks++;
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            found++;
        }

        checks++;
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")) {
            found++;
        }

        checks++;
        if (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")) {
            found++;
        }

        checks++;
        if (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")) {
            found++;
        }

        // The emulator's simulated network operator is named "Android".
        checks++;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && "Android".equals(tm.getNetworkOperatorName())) {
            found++;
        }

        return found * 100 / checks;
    }
}
