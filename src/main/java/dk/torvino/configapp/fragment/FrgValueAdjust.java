/*
 * Lets the user pick one numeric setting of a luminaire or motion sensor, selected by the static
 * key, and send it. On start, the current value read through TorvinoCommand is scaled into picker
 * units, and a range and display format are chosen for that key. The top-bar Send button converts
 * the picker value back to device units and sends it in a "Setting" packet; the response goes to
 * the base class callback. key must be set before the fragment starts, because the title, range
 * and conversion all depend on it.
 */
package dk.torvino.configapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;

public class FrgValueAdjust extends SCFragment {
    /**
     * Static, so every instance shares it; a value not matched by the switches gives the error
     * title, a picker range of 0..0 and no send.
     */
    public static String key = "";
    NumberPicker numberPicker;
    /**
     * The picker's formatter reads this field each time it draws a value, so reassigning it in
     * setUiFromSettings changes the display without a new formatter.
     */
    String format = "%d";

    @Override
    protected String getTitle() {
        String tmp;
        switch (key) {
            case "LDimU":
                tmp = getString(R.string.Dim_Up);
                break;
            case "LDimD":
                tmp = getString(R.string.Dim_Down);
                break;
            case "LWat":
                tmp = getString(R.string.value_adj_lamp_wattage);
                break;
            case "LDrDel":
                tmp = getString(R.string.value_adj_lamp_driver_delay);
                break;
            case "MTim":
                tmp = getString(R.string.Motion_Time);
                break;
            case "MRan":
                tmp = getString(R.string.Motion_Range);
                break;
            case "MDbou":
                tmp = getString(R.string.value_adj_motion_debounce);
                break;
            case "MPoll":
                tmp = getString(R.string.value_adj_motion_poll);
                break;
            case "MCool":
                tmp = getString(R.string.value_adj_motion_cooldown);
                break;
            default:
                tmp = getString(R.string.value_adj_error);
                break;
        }
        return tmp;
    }

    @Override
    public String getManualTag() {
        return "r8bkru9h72tg";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker comes from the layout the base class derives from this class name
        // ("frg_value_adjust"); onStart runs after this, so it is set before setUiFromSettings
        // uses it.
        numberPicker = (NumberPicker) getView(R.id.value_adjust_number);
        numberPicker.setWrapSelectorWheel(false);

    }

    public void setUiFromSettings() {
        int minValue = 0;
        int maxValue = 0;

        format = "%d";

        int currentValue = 0;

        // If the key names no CommandKey (valueOf throws IllegalArgumentException) or the lookup
        // throws NullPointerException, the picker starts at 0.
        try {
            currentValue = TorvinoCommand.getDouble(TorvinoCommand.CommandKey.valueOf(key)).intValue();
        } catch (IllegalArgumentException | NullPointerException ignored) {
        }

        switch (key) {
            case "LDimU":
            case "LDimD":
                format = "%d";
                // The device stores a ramp rate in ms per percent; it is shown as seconds for an
                // 80 to 20 percent ramp, so the largest stored value 65535 gives 60*65535/1000 =
                // 3932 s.
                maxValue = msPercentToSeconds(65535);
                currentValue = msPercentToSeconds(currentValue);
                break;
            case "LWat":
                maxValue = 1000;
                format = "%d W";
                break;
            case "LDrDel":
                maxValue = 10;
                format = "%d sec";
                break;
            case "MTim":
                maxValue = 65535;
                format = "%d sec";
                break;
            case "MRan":
                maxValue = 255;
                format = "%d units";
                break;
            // MDbou sets a minimum of 1 and falls through to MPoll, so both share the 100 maximum
            // and the tenfold scaling.
            case "MDbou":
                minValue = 1;
            case "MPoll":
                maxValue = 100;
                // The stored value is in ms and the picker counts tens of ms: 250 becomes 25, and
                // "%d0 ms" shows it as "250 ms"; integer division drops the last digit, so 255
                // also becomes 25.
                currentValue = currentValue / 10;
                format = "%d0 ms";
                break;
            case "MCool":
                maxValue = 255;
                format = "%d s";
                break;
        }

        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(format, value);
            }
        });
        // The range is set before the value so that setValue clamps against the new range; a
        // stored 1500 for LWat shows as 1000.
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(currentValue);
        // Wrapping is switched off again once the new range is in place, so scrolling stops at
        // both ends.
        numberPicker.setWrapSelectorWheel(false);
    }

    public void setSettingsFromUi() {
        // Dropping focus commits a number typed into the picker's text field before getValue reads
        // it.
        numberPicker.clearFocus();
        hideKeyboard();

        int newValue = numberPicker.getValue();

        switch (key) {
            case "LDimU":
            case "LDimD":
                // Seconds go back to ms per percent, rounded up: 10 s gives ceil(10000/60) = 167,
                // which reads back as 167*60/1000 = 10 s.
                TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), secondsToMsPercent(newValue))));
                break;
            case "LWat":
            case "LDrDel":
            case "MTim":
            case "MRan":
            case "MCool":
                // These keys use the picker value unchanged, in the units shown.
                TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), newValue)));
                break;
            case "MDbou":
            case "MPoll":
                // Undoes the division by ten from setUiFromSettings: picker 25 sends 250.
                TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), newValue * 10)));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has just reset the top-bar button, so the Send button must be set after
        // it.
        setUiFromSettings();
        setTopbarBtn(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingsFromUi();
            }
        });
    }

    /**
     * Adds nothing to the base class, which handles the "Setting" response, including the
     * completion toast and retries.
     */
    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {
        super.callback(key, command, packet);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
