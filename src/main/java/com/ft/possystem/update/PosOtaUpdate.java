/*
 * Starts an OTA install through RecoverySystem after checking that the package's resolved path
 * lies inside /data/ota_package. Returns false for a missing file, a path outside that folder, or
 * any exception.
 */
package com.ft.possystem.update;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;

public class PosOtaUpdate {
    public static final String TAG = "PosOtaUpdate";
    public Context mContext;

    public PosOtaUpdate(Context context) {
        this.mContext = context;
    }

    public boolean updateSystem(String filePath) {
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                return false;
            }
            // The canonical form resolves links and .. segments, so the folder check applies to
            // the real location.
            File canonicalFile = file.getCanonicalFile();
            String destFileAbsolutePath = canonicalFile.getPath();
            String[] paths = destFileAbsolutePath.split("/");
            // only packages under /data/ota_package are accepted
            if (paths.length < 4 || !paths[1].equals("data") || !paths[2].equals("ota_package")) {
                return false;
            }
            RecoverySystem.installPackage(mContext, canonicalFile);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
