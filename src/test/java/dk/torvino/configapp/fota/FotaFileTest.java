/*
 * Resolves raw firmware images through FotaHelper from a device's firmware version and hardware
 * string, then reads one with FotaFile. It checks the version and hardware that FotaFile reads,
 * the newer-than comparison, and that sending chunk by chunk ends with status and byte count
 * agreeing.
 */
package dk.torvino.configapp.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw firmware images as FotaHelper finds them and FotaFile reads and sends them. */
@RunWith(RobolectricTestRunner.class)
public class FotaFileTest {

    @Test
    public void imagesAreFoundByDeviceVersionsAndSentLineByLine() {
        Context ctx = RuntimeEnvironment.getApplication();
        TorvinoCommand.init(ctx);
        // A dongle on esd-3-2-6 with hardware "1-0" resolves to the esd-3-3-0 image for that
        // hardware.
        int dongleId = FotaHelper.getFotaFile(new FwVersion("esd-3-2-6"), "1-0");
        assertEquals(R.raw.esd_3_3_0_1_0, dongleId);
        FotaFile dongle = new FotaFile(ctx, dongleId);
        assertEquals(new FwVersion("esd-3-3-0"), dongle.getFwVer());
        assertEquals("1-0", dongle.getHwVer());
        assertTrue(dongle.isFwNewer(new FwVersion("esd-3-2-6")));
        int lines = 0;
        // Each call sends from the current status and returns false when nothing is left. The loop
        // counts the calls that returned true.
        while (FotaHelper.fota_send_chunk(dongle, dongle.getStatus()))
            lines++;
        assertTrue(lines > 0);
        // After the last call, the status plus the number of successful sends equals the image's
        // byte count.
        assertEquals(dongle.getFotaBytes(), dongle.getStatus() + lines);

        // -1 means there is no image for that hardware with this firmware family.
        assertEquals(-1, FotaHelper.getFotaFile(new FwVersion("esd-3-2-6"), "2-1"));
        assertEquals(new FwVersion("esl-2-1-0"), FotaHelper.getFotaFwVersion("esl", ctx));
        // A family with no raw image gives null rather than a version.
        assertNull(FotaHelper.getFotaFwVersion("esc", ctx));
        FotaFile unit = new FotaFile(ctx, FotaHelper.getFotaFile(new FwVersion("esl-2-0-0"), "2-1"));
        assertEquals("2-1", unit.getHwVer());
        assertTrue(unit.isFwNewer(new FwVersion("esl-2-0-0")));
        // An equal version is not newer, so a unit already on esl-2-1-0 is not offered the image.
        assertFalse(unit.isFwNewer(new FwVersion("esl-2-1-0")));
    }
}
