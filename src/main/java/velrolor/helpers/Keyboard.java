package velrolor.helpers;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns an on-screen numpad into key events. Each view inside the numpad tagged "0" to "9" sends
 * that digit's key, and the view tagged "del" sends KEYCODE_DEL, to the given listener when
 * clicked.
 */
public class Keyboard {

	public static void init(View numpad, final View.OnKeyListener listener) {
		Object tag = numpad.getTag();
		// Only "del" and single-digit tags get a click listener; any other tag, null included, is
		// skipped.
		if ("del".equals(tag) || (tag instanceof String && ((String) tag).matches("[0-9]"))) {
			// Digit key codes run in order from KEYCODE_0, so tag "7" gives KEYCODE_0 + 7, which
			// is KEYCODE_7.
			final int keyCode = "del".equals(tag) ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + Integer.parseInt((String) tag);
			numpad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onKey(v, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
				}
			});
		}
		// Recurses into every group, so keys may sit at any depth.
		if (numpad instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) numpad).getChildCount(); i++) {
				init(((ViewGroup) numpad).getChildAt(i), listener);
			}
		}
	}
}
