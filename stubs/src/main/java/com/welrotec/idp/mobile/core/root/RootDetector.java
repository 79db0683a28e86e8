// Stand-in for the core SDK's RootDetector: a plain check for an su binary and test-keys builds.
package com.welrotec.idp.mobile.core.root;

import android.os.Build;

import java.io.File;

public class RootDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public enum RootStatus {
        NOT_ROOTED, ROOTED
    }

    public RootStatus getRootStatus() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return RootStatus.ROOTED;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return RootStatus.ROOTED;
            }
        }
        return RootStatus.NOT_ROOTED;
    }
}
