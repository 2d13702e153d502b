/*
 * Provides a per-installation identifier: a random UUID written once to a file named INSTALLATION
 * in the app files directory, then read back and cached in a static field. The method is
 * synchronized, so concurrent first calls cannot race to create the file.
 */
package device;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import sdk.secure.input.device.log.DeviceLog;

public class InstallationId {
    private static String cachedId;

    public static synchronized String getInstallationId(Context ctx) {
        if (cachedId == null) {
            File installationFile = new File(ctx.getFilesDir(), "INSTALLATION");
            RandomAccessFile accessFile = null;

            try {
                // The file is written only when missing, so later calls and app restarts read back
                // the same ID.
                if (!installationFile.exists()) {
                    FileOutputStream os = null;

                    try {
                        os = new FileOutputStream(installationFile);
                        String uuid = UUID.randomUUID().toString();
                        os.write(uuid.getBytes());
                    } finally {
                        if (os != null) {
                            os.close();
                        }

                    }
                }

                byte[] installationBytes;
                try {
                    accessFile = new RandomAccessFile(installationFile, "r");
                    // The whole file is read as the ID, so a freshly written UUID gives a
                    // 36-character string.
                    installationBytes = new byte[(int)accessFile.length()];
                    accessFile.readFully(installationBytes);
                } finally {
                    if (accessFile != null) {
                        accessFile.close();
                    }

                }

                cachedId = new String(installationBytes);
            } catch (IOException e) {
                // On failure cachedId stays null, so this call returns null and the next call
                // tries again.
                DeviceLog.error("Installation", e.getLocalizedMessage());
            }
        }

        return cachedId;
    }
}
