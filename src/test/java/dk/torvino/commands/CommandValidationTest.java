/*
 * Loads the command definitions through TorvinoCommand.init and checks three things. First, write
 * accepts each command the app sends, with exactly its number of values, and rejects other inputs.
 * Second, handleReturn stores only replies whose Rsp is "Ok", and the stored values can be read by
 * key, by a "Cmd/Field" path, or by index for keys with an X. Third, keys with an X keep their
 * name when not indexed, and clearUnitData removes stored replies.
 */
package dk.torvino.commands;

import static dk.torvino.commands.TorvinoCommand.CommandKey.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import dk.torvino.commands.TorvinoCommand.Command;
import dk.torvino.commands.TorvinoCommand.CommandKey;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CommandValidation.txt as TorvinoCommand loads it: the field lists that writes and cached replies rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommandValidationTest {

    @Before
    public void load() {
        // Runs before each test, so every test starts from the loaded definitions with the
        // callback set to null.
        TorvinoCommand.init(RuntimeEnvironment.getApplication());
        TorvinoCommand.setCallback(null);
    }

    @Test
    public void everyWriteTheAppMakesIsAcceptedAndOnlyWithItsValueCount() {
        // Each row holds a key followed by the values passed to write. For example, DDvCon takes
        // three: 11, a MAC string and 7.
        Object[][] writes = { {DDUnits, 3}, {DDSt, 0, 67106816}, {DScSt, 1 << 11}, {DDvCon, 11, "AA:BB:CC:00:00:01", 7},
                {DDvInd, 11, "AA:BB:CC:00:00:01", 7, 5}, {DDvIndR, 11, "m", 7, 5}, {DDvIndF, 11, "m", 7, 5},
                {DDTransTo, 30}, {FOR}, {FOU, 0}, {FOSCAD, 0, ":00000001FF"}, {FOBL, true}, {BLUl, "funkyduck"},
                {BLTAct, 5}, {FODS, 0}, {CClear}, {CSave}, {CUnit, 1, "m"}, {CLink, 1, 2}, {NDSt, 0}, {LIndiR, 5},
                {LIndi, 5}, {LCalSta}, {MCool, 5}, {LErTol, 0.25f}, {LInt, 80}, {MInt, 100}, {LDimU, 300},
                {LDimD, 300}, {LWat, 50}, {LDrDel, 2}, {MTim, 125}, {MRan, 10}, {MDbou, 100}, {MPoll, 100},
                {MEn, true}, {LMM, 1} };
        for (Object[] w : writes) {
            Command c = TorvinoCommand.write((CommandKey) w[0], Arrays.copyOfRange(w, 1, w.length));
            assertNotNull(w[0] + " rejected", c);
            // Vals holds one map from field name to value. A command written without values has an
            // empty Vals and counts as 0.
            assertEquals(w[0].toString(), w.length - 1, c.Vals.isEmpty() ? 0 : c.Vals.get(0).size());
        }
        Command con = TorvinoCommand.write(DDvCon, 11, "AA:BB:CC:00:00:01", 7);
        assertEquals("AA:BB:CC:00:00:01", con.Vals.get(0).get("MAC"));
        assertEquals(7, con.Vals.get(0).get("PanId"));

        // One value short of DDvCon's three, a value passed to CSave, which takes none, and "x"
        // passed to BBoot each make write return null.
        assertNull(TorvinoCommand.write(DDvCon, 11, "AA:BB:CC:00:00:01"));
        assertNull(TorvinoCommand.write(CSave, 1));
        assertNull(TorvinoCommand.write(BBoot, "x"));
    }

    @Test
    public void okRepliesAreReadBackByTheFirstField() {
        // Three replies: MTim and NQ2Avg with Rsp "Ok", and MInt with "Timeout".
        TorvinoCommand.handleReturn("{\"Cmds\":[{\"Cmd\":\"MTim\",\"Rsp\":\"Ok\",\"Vals\":[{\"Sec\":125}]},"
                + "{\"Cmd\":\"NQ2Avg\",\"Rsp\":\"Ok\",\"Vals\":[{\"RSSI\":120}]},"
                + "{\"Cmd\":\"MInt\",\"Rsp\":\"Timeout\",\"Vals\":[{\"Perc\":80}]}]}");
        // Numbers are read back as doubles, so 125 comes back as 125.0.
        assertEquals(125.0, TorvinoCommand.getDouble(MTim), 0);
        assertEquals(125.0, TorvinoCommand.getObject("MTim/Sec"));
        // The reply named NQ2Avg is read back under NQXAvg with index 2, the 2 taking the place of
        // the X.
        assertEquals(120.0, TorvinoCommand.getObject(NQXAvg, 2));
        // The Timeout reply was not stored, so MInt reads as null.
        assertNull(TorvinoCommand.getObject(MInt));
        // getKeyValue gives the first field of a command's definition: En for MEn, Mode for LMM,
        // and null for CSave, which has no fields.
        assertEquals("En", TorvinoCommand.getKeyValue(MEn));
        assertEquals("Mode", TorvinoCommand.getKeyValue(LMM));
        assertNull(TorvinoCommand.getKeyValue(CSave));
    }

    @Test
    public void keysWithAnXInTheirNameKeepItUnlessIndexedAndUnitDataClearsWithoutAUnit() {
        // TXAct has an X in its name but is not indexed, so read and write keep the name TXAct.
        // readX with NQXId and 3 gives NQ3Id.
        assertEquals("TXAct", TorvinoCommand.read(TXAct).Cmd);
        Command w = TorvinoCommand.write(TXAct, true);
        assertEquals("TXAct", w.Cmd);
        assertEquals(true, w.Vals.get(0).get("En"));
        assertEquals("NQ3Id", TorvinoCommand.readX(NQXId, 3).Cmd);
        // After the disconnect handleReturn still stores the reply, and clearUnitData removes it
        // anyway.
        DongleCommands.disconnect();
        TorvinoCommand.handleReturn("{\"Cmds\":[{\"Cmd\":\"TXAct\",\"Rsp\":\"Ok\",\"Vals\":[{\"En\":true}]}]}");
        assertEquals(true, TorvinoCommand.getObject(TXAct));
        TorvinoCommand.clearUnitData();
        assertNull(TorvinoCommand.getObject(TXAct));
    }
}
