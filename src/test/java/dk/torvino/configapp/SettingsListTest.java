/*
 * Parses InfoList.json and then ConfigList.json from the app's assets with Gson, the same way for
 * both files. For every row it checks the header's string resource, the input type, and the
 * command the row's value names. The row values are collected per header, and the map is emptied
 * before each file. The closing assertions therefore see only ConfigList.json's sections, and they
 * check that file's section order and two of its sections' rows.
 */
package dk.torvino.configapp;

import static dk.torvino.configapp.SettingsItem.Input.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.commands.TorvinoCommand.CommandKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrolor.helpers.Helpers;

/** The settings and info lists, parsed as FrgManualConfig parses them, against the commands their rows read and write. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    @Test
    public void rowsNameFieldsTheCommandsCarryAndSectionsGroupThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The TorvinoCommand calls below (getKeyValue, write) come after this init with the
        // application context.
        TorvinoCommand.init(ctx);
        // These are the only names a row whose Value is "Database" may carry.
        List<String> database = Arrays.asList("Manufacturer", "Model", "Mac_Address", "Unit_ID", "Pole_Height");
        LinkedHashMap<String, List<String>> config = new LinkedHashMap<>();
        for (String file : new String[] {"InfoList.json", "ConfigList.json"}) {
            ArrayList<SettingsItem> list = new Gson().fromJson(Helpers.inputStreamAsString(ctx.getAssets().open(file)),
                    new TypeToken<ArrayList<SettingsItem>>(){}.getType());
            // Emptied for each file, so after the loop the map holds ConfigList.json's sections
            // alone.
            config.clear();
            for (SettingsItem s : list) {
                // getIdentifier returns 0 when no string resource has that name, so every header
                // must match a string in the app's resources.
                assertNotEquals(s.Header, 0, ctx.getResources().getIdentifier(s.Header, "string", ctx.getPackageName()));
                // A header repeated within one file would replace the rows gathered under it so
                // far, though it keeps its first position.
                config.put(s.Header, new ArrayList<String>());
                for (SettingsItem.Item i : s.Items) {
                    assertNotNull(i.Name, i.InputType);
                    config.get(s.Header).add(i.Value);
                    // The command key is the text before the first "/", or the whole value when
                    // there is none: "MEn/En" gives "MEn", and "Graph" stays "Graph".
                    String key = i.Value.split("/")[0];
                    // A value such as "MEn/En" requires getKeyValue(CommandKey.MEn) to return
                    // "En". CommandKey.valueOf throws for a key outside the enum, which fails the
                    // test.
                    if ("Database".equals(i.Value))
                        assertTrue(i.Name, database.contains(i.Name));
                    else if (i.Value.contains("/"))
                        assertEquals(i.Value, i.Value.split("/")[1],
                                TorvinoCommand.getKeyValue(CommandKey.valueOf(key)));
                    // The three listed buttons are matched by name before valueOf runs, so they
                    // need not be command keys. Any other button must yield a non-null write with
                    // the value 5.
                    if (i.InputType == Button)
                        assertTrue(i.Value, Arrays.asList("RSSITest", "FOTA", "Calibration").contains(key)
                                || TorvinoCommand.write(CommandKey.valueOf(key), 5) != null);
                    else if (i.InputType != None && i.InputType != Graph && i.InputType != Gallery && !"Database".equals(i.Value))
                        assertNotNull(i.Value, TorvinoCommand.write(CommandKey.valueOf(key), 1));
                }
            }
        }
        // LinkedHashMap keeps insertion order, so this checks the section order as the file lists
        // it.
        assertEquals(Arrays.asList("Light", "Motion", "Night_Dim", "Luminaire", "Service", "Pictures"),
                new ArrayList<>(config.keySet()));
        assertEquals(Arrays.asList("MEn/En", "MInt/Perc", "MTim/Sec", "MRan/Val", "MDbou/Ms", "MPoll/Ms", "MCool/Sec"),
                config.get("Motion"));
        // "Graph" has no "/", and its Graph input type keeps it out of the write check.
        assertEquals(Arrays.asList("LMM/Mode", "Graph"), config.get("Night_Dim"));
    }
}
