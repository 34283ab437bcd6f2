/*
 * Builds a numpad whose keys sit one layout below the top, tagged with digits, "del" or nothing,
 * then hands it to Keyboard.init with a key listener. Clicking the keys must reach that listener
 * as key events: a digit as its Unicode character and "del" as KEYCODE_DEL. A key without a tag
 * must get no click listener.
 */
package velrolor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login numpad: its tagged keys reach the listener as the key events FrgLogin reads. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void digitAndDeleteKeysReachTheListener() {
        LinearLayout numpad = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        // The keys go in a nested row, so init has to look inside child layouts to find them.
        numpad.addView(row);
        View[] keys = new View[4];
        // The last key has no tag and must be left without a click listener.
        String[] tags = {"7", "0", "del", null};
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Button(RuntimeEnvironment.getApplication());
            keys[i].setTag(tags[i]);
            row.addView(keys[i]);
        }
        final StringBuilder typed = new StringBuilder();
        Keyboard.init(numpad, new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is written as "<" and every other key as its Unicode character, so the
                // order of events can be read from one string.
                typed.append(keyCode == KeyEvent.KEYCODE_DEL ? "<" : String.valueOf((char) event.getUnicodeChar()));
                return true;
            }
        });
        keys[0].performClick();
        keys[1].performClick();
        keys[2].performClick();
        keys[0].performClick();
        // Clicks 7, 0, del, 7 give "70<7".
        assertEquals("70<7", typed.toString());
        assertFalse(keys[3].hasOnClickListeners());
    }
}
