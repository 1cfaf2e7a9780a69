/*
 * Requests, in one dialog, whichever of camera and microphone the type selects and the activity
 * still lacks.
 */
package com.tencent.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TXPermissionUtils {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    // Asks the activity for the type's permissions not granted yet: 1 camera, 2 microphone, 3 both.
    public static void checkPermission(Activity activity, int type) {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // Type 1 selects only the camera, 2 only the microphone and 3 both. Any other value,
            // such as 7, selects none and asks nothing.
            boolean wanted = type == i + 1 || type == 3;
            if (wanted && activity.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(PERMISSIONS[i]);
            }
        }
        if (!missing.isEmpty()) {
            // The type doubles as the request code.
            activity.requestPermissions(missing.toArray(new String[0]), type);
        }
    }
}
