/*
 * Pins down FwVersion.isNewerThan and equals. An update counts as newer only when its prefix
 * matches the installed one, ignoring case, and its three numbers are strictly higher. Equality is
 * case-sensitive, and a malformed version is invalid and equals nothing.
 */
package dk.torvino.configapp.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ordering that decides whether a firmware update is offered. */
@RunWith(RobolectricTestRunner.class)
public class FwVersionTest {

    @Test
    public void newerOnlyWithinTheSameConfigurationAndStrictlyHigher() {
        FwVersion installed = new FwVersion("esd-3-2-6");
        assertTrue(new FwVersion("esd-3-2-7").isNewerThan(installed));
        assertTrue(new FwVersion("ESD-3-3-0").isNewerThan(installed));
        assertTrue(new FwVersion("esd-4-0-0").isNewerThan(installed));
        assertFalse(new FwVersion("esd-3-2-6").isNewerThan(installed));
        // A lower minor version loses even with a higher patch, so 3-1-9 is older than 3-2-6.
        assertFalse(new FwVersion("esd-3-1-9").isNewerThan(installed));
        // A different prefix is never newer, however high its numbers.
        assertFalse(new FwVersion("esc-9-9-9").isNewerThan(installed));
        // With no installed version to compare against, nothing is newer.
        assertFalse(new FwVersion("esd-9-9-9").isNewerThan(null));
    }

    @Test
    public void malformedVersionIsInvalidAndNeverEqual() {
        FwVersion bad = new FwVersion("esd-3-x-6");
        assertFalse(bad.isValid());
        // A malformed version is not equal even to another built from the same string.
        assertNotEquals(bad, new FwVersion("esd-3-x-6"));
        assertEquals(new FwVersion("esd-3-2-6"), new FwVersion("esd-3-2-6"));
        assertNotEquals(new FwVersion("ESD-3-2-6"), new FwVersion("esd-3-2-6"));
    }
}
