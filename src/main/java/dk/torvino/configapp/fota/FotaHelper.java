/*
 * Finds firmware-update files among the app's raw resources by scanning R.raw fields by name, and
 * reads the version a file carries. It also checks dongle firmware against a minimum and streams a
 * file to the device one line per call. Each scan takes the first matching field in reflection
 * order and gives -1 or null when none matches.
 */
package dk.torvino.configapp.fota;

import android.content.Context;

import dk.torvino.TimberLog;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;

import java.lang.reflect.Field;

public class FotaHelper {
    static final FwVersion MIN_DONGLE_FW = new FwVersion("esd-3-2-6");

    public enum FotaTransferState {
        FOTA_READY,
        FOTA_PROCESSING,
        FOTA_FINAL,
        FOTA_BOOT;
    }

    /**
     * Matches names that start with the configuration and end with the hardware version after
     * dashes become underscores: config "abc" and hardware "x-7" match "abc_1_4_2_x_7".
     */
    public static int getFotaFile(FwVersion fwVersion, String hwVersionFromDevice) {
        String config = fwVersion.getConfiguration();
        String hwVersion = hwVersionFromDevice.replaceAll("-", "_");
        int res = -1;
        Field[] fields = R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            if (fields[count].getName().startsWith(config) && fields[count].getName().endsWith(hwVersion)) {
                try {
                    // The field is static, so the argument passed to getInt is ignored.
                    res = fields[count].getInt(fields[count]);
                } catch (IllegalAccessException e) {
                    // ignore that exception... shouldn't happen anyway
                }
                break;
            }
        }
        return res;
    }

    /**
     * Opens a FotaFile on the first resource whose name starts with the configuration, only to
     * read the version parsed from its name.
     */
    public static FwVersion getFotaFwVersion(String config, Context ctx) {
        FwVersion res = null;
        Field[] fields = R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            if (fields[count].getName().startsWith(config)) {
                try {
                    FotaFile fotaFile = new FotaFile(ctx, fields[count].getInt(fields[count]));
                    res = fotaFile.getFwVer();
                } catch (IllegalAccessException e) {
                    // ignore that exception... shouldn't happen anyway
                }
                break;
            }
        }
        return res;
    }

    /* Method to determine whether the FOTA functionality is supported or not (depends on the version of dongle firmware) */
    public static boolean isFotaUpdateSupported(FwVersion currentDongleFwVersion){
        // Supported when the dongle's version equals or exceeds the minimum, and also when
        // configurations differ or the argument is null, since isNewerThan then returns false.
        return !MIN_DONGLE_FW.isNewerThan(currentDongleFwVersion);
    }

    public static Boolean fota_send_chunk(FotaFile fotaFile, int index) {
        String str = fotaFile.getLine();
        if (str == null)
            return false;

        // The next offset is the current one plus the line's length, for example 320 plus a
        // 64-character line gives 384.
        int streamStatus = index + str.length();
        fotaFile.setStatus(streamStatus);

        TimberLog.addMessage("FOTA: fota_send_chunk() @index:" + index);
        // Sends the line as a FOSCAD write at the given offset, wrapped in a dongle packet.
        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.FOSCAD, index, str)));
        return true;
    }
}
