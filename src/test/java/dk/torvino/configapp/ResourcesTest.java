/*
 * Checks the app's resources. Each listed layout must inflate with the given ids bound to the
 * listed view classes, and two strings must have the expected text. Every field in the R classes
 * of the two libraries must name a resource of the same type and name in the app, and their
 * styleable arrays must equal the app's. Every map marker icon name must decode as a bitmap.
 */
package dk.torvino.configapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.torvino.configapp.view.SweepDialView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources the screens inflate and the library views read by their fixed ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * The test application, used both to inflate layouts and to look up resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void screensInflateWithTheViewTypesTheCodeCasts() {
        // Each row holds a layout followed by pairs of a view id and the class that view must be
        // an instance of.
        Object[][] expected = {
                {R.layout.frg_login, R.id.login_enter_key, TextView.class, R.id.login_ok_btn, TextView.class},
                {R.layout.frg_site_select, R.id.site_select_list, ListView.class, R.id.site_select_tabbar_distance_btn, View.class},
                {R.layout.frg_site_create, R.id.site_create_name_input, EditText.class, R.id.site_create_create_btn, View.class},
                {R.layout.frg_adjust, R.id.manual_config_sweep, SweepDialView.class, R.id.manual_config_percentage, TextView.class},
                {R.layout.frg_double_value_adjust, R.id.value_adjust_number1, NumberPicker.class, R.id.value_adjust_number2, NumberPicker.class},
                {R.layout.frg_fota, R.id.button_start_update, Button.class, R.id.fota_bridge_progressBar, ProgressBar.class},
                {R.layout.frg_fota_dongle, R.id.fota_dongle_progressBar, ProgressBar.class, R.id.fota_dongle_progress_textview, TextView.class},
                {R.layout.listitem_light, R.id.lightitem_name_text, TextView.class, R.id.signal5, View.class},
                {R.layout.listitem_site, R.id.siteitem_name_text, TextView.class, R.id.siteitem_distance_text, TextView.class},
        };
        for (Object[] e : expected) {
            // Inflated with a throwaway FrameLayout as parent but not attached to it, so the root
            // still gets layout params as under a real parent.
            View root = LayoutInflater.from(ctx).inflate((Integer) e[0], new FrameLayout(ctx), false);
            // isInstance is false for null, so a missing id fails as well as a wrong type. The
            // message is the id's entry name.
            for (int i = 1; i < e.length; i += 2)
                assertTrue(ctx.getResources().getResourceEntryName((Integer) e[i]),
                        ((Class<?>) e[i + 1]).isInstance(root.findViewById((Integer) e[i])));
        }
        // A key has digit slots marked '-'; FrgLogin fills them from the numpad's keys.
        assertEquals("---- ---- ----", ctx.getString(R.string.login_format));
        // The %s in the message is filled with "A".
        assertEquals("Delete the site A?", String.format(ctx.getString(R.string.site_select_delete_message), "A"));
    }

    /**
     * The marker part walks five lamp colours, each plain and with "_note", and three gateway
     * kinds. Every name is built plain and with "_failed", which gives 20 lamp icons and 6 gateway
     * icons, such as icon_lamp_blue_note_failed. decodeResource returns null for a drawable that
     * is not a bitmap, and that fails the check.
     */
    @Test
    public void libraryIdsNameTheAppResourcesAndMarkersAreBitmaps() throws Exception {
        Resources res = ctx.getResources();
        for (Class<?> lib : new Class<?>[]{dk.velrolor.R.class, dk.pelnodex.senecoservice.R.class})
            for (Class<?> type : lib.getClasses())
                for (Field f : type.getFields()) {
                    // styleable holds int arrays of attribute ids and int index fields. Only the
                    // arrays are compared with the app's own; the index fields are skipped.
                    if (type.getSimpleName().equals("styleable")) {
                        if (f.getType() == int[].class)
                            assertArrayEquals(f.getName(), (int[]) f.get(null),
                                    (int[]) R.styleable.class.getField(f.getName()).get(null));
                        continue;
                    }
                    // Each other field must be an id whose resource type equals the nested class's
                    // name, such as drawable or layout, and whose entry name equals the field
                    // name.
                    int id = f.getInt(null);
                    assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(f.getName(), f.getName(), res.getResourceEntryName(id));
                }
        // FrgSite.markerColor builds these names and the map draws them as bitmaps.
        for (String kind : new String[]{"lamp_blue", "lamp_yellow", "lamp_red", "lamp_green", "lamp_grey", "gateway", "gateway_blue", "gateway_red"})
            for (String note : kind.startsWith("lamp") ? new String[]{"", "_note"} : new String[]{""})
                for (String failed : new String[]{"", "_failed"})
                    assertNotNull(kind + note + failed, BitmapFactory.decodeResource(res,
                            R.drawable.class.getField("icon_" + kind + note + failed).getInt(null)));
    }
}
