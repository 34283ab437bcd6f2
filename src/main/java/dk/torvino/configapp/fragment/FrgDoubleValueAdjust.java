/*
 * Lets the user set one of two values on a pair of number wheels, chosen by the static key: a
 * motion time as minutes and seconds, or a pole height as whole meters plus tenths. onStart fills
 * the wheels through setUiFromSettings and makes the top bar send button call setSettingsFromUi. A
 * motion time goes out as one setting write. A pole height is posted once per selected luminaire,
 * and each reply or error feeds updateSendingStatus, which counts results against the selection
 * size and then hides the progress alert and shows one toast. The key must be set before the
 * fragment starts, since the title and both methods switch on it.
 */
package dk.torvino.configapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;

import json.DataFetcher;
import json.data.Luminaires;
import json.luminairePost.LuminairePostParser;
import json.luminairePost.LuminairePostRequestParams;

public class FrgDoubleValueAdjust extends SCFragment {

    /**
     * min is never changed, so both wheels always start at 0; max is only used to derive max1 for
     * the motion time.
     */
    int min = 0;
    int max = 0;
    /**
     * max1 and max2 are the upper bounds of the first and second wheel; value1 and value2 hold
     * value split across them.
     */
    int max1 = 0;
    int max2 = 0;
    int value = 0;
    int value1 = 0;
    int value2 = 0;
    /**
     * Reply counters for the current pole height send, reset at the start of each send so earlier
     * sends are not counted.
     */
    int successCounter = 0;
    int failCounter = 0;
    NumberPicker numberPicker1;
    NumberPicker numberPicker2;

    /**
     * Static, so it is shared by every instance and must be set before the fragment is shown; for
     * the motion time it is also the name of the CommandKey that is read and written.
     */
    public static String key;

    @Override
    protected String getTitle() {
        // Any key other than the two handled ones gets the error title.
        switch (key) {
            case "MTim":
                return getString(R.string.Motion_Time);


            case "Pole_Height":
                return getString(R.string.Pole_Height);

            default:
                return getString(R.string.value_adj_error);
        }
    }

    @Override
    public String getManualTag() {
        return "r8bkru9h72tg";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The wheels are looked up once here and used by every later method, so setUiFromSettings
        // must not run before this point.
        numberPicker1 = (NumberPicker) getView(R.id.value_adjust_number1);
        numberPicker2 = (NumberPicker) getView(R.id.value_adjust_number2);
    }

    @SuppressWarnings("deprecation")
    public void setUiFromSettings() {
        // The stored setting is read as a double and truncated. An unknown or null key makes
        // valueOf throw, and the value then falls back to 0.
        try {
            value = TorvinoCommand.getDouble(TorvinoCommand.CommandKey.valueOf(key)).intValue();
        } catch (IllegalArgumentException | NullPointerException ignored) {
            value = 0;
        }
        switch (key) {
            case "MTim":
                // Example: a stored 185 seconds gives value1 3 and value2 5, and max 7200 gives a
                // minutes range of 0 to 120.
                max = 7200;
                max1 = max / 60;
                max2 = 59;
                value1 = value / 60;
                value2 = value % 60;

                numberPicker1.setMinValue(min);
                numberPicker1.setMaxValue(max1);
                numberPicker1.setValue(value1);

                numberPicker2.setMinValue(min);
                numberPicker2.setMaxValue(max2);
                numberPicker2.setValue(value2);

                // Narrows the seconds wheel at both ends of the minutes wheel. At 120 minutes only
                // 0 seconds is allowed, so the total never passes 7200. At 0 minutes the seconds
                // start at 1, so the total is never 0. The oldVal branches undo this when the
                // minutes wheel leaves the end value. The stored time may already sit at an end,
                // so the wheel is narrowed for it here too.
                if (numberPicker1.getValue() == max1) {
                    numberPicker2.setMaxValue(0);
                } else if (numberPicker1.getValue() == min) {
                    numberPicker2.setMinValue(1);
                }
                numberPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if (newVal == max1) {
                            numberPicker2.setMaxValue(0);
                        } else if (newVal == min) {
                            numberPicker2.setMinValue(1);
                        }
                        if (oldVal == max1) {
                            numberPicker2.setMaxValue(max2);
                        } else if (oldVal == min) {
                            numberPicker2.setMinValue(min);
                        }
                    }
                });

                this.getTextView(R.id.wheel_separator).setText(".");
                this.getTextView(R.id.text_left).setText(getString(R.string.manual_config_minutes));
                this.getTextView(R.id.text_right).setText(getString(R.string.manual_config_seconds));
                break;
            case "Pole_Height":
                // Labels for the second wheel. Index i shows i times ten centimeters, so that
                // wheel holds tenths of a meter.
                final String[] cmValues = {"00", "10", "20", "30", "40", "50", "60", "70", "80", "90"};
                max1 = 99;
                max2 = cmValues.length-1;
                // The height comes from the only selected luminaire; with none or several selected
                // the wheels start at 0. Example: 735 gives value1 7 and value2 3, and the last 5
                // is dropped.
                value = FrgSite.getSelectedLuminaires().size( )==1 ? FrgSite.getSelectedLuminaires().get( 0 ).getSiteHeight( ) : 0;
                // A negative stored height is shown as 0.
                value = (value>0) ? value : 0;
                value1 = value / 100;
                value2 = ((value % 100)/10);


                numberPicker1.setMinValue(min);
                numberPicker1.setMaxValue(max1);
                numberPicker1.setValue(value1);


                // The labels array has exactly max2 + 1 entries, which matches the 0 to 9 range
                // set below.
                numberPicker2.setDisplayedValues(cmValues);
                numberPicker2.setMinValue(min);
                numberPicker2.setMaxValue(max2);
                numberPicker2.setValue(value2);

                this.getTextView(R.id.wheel_separator).setText(".");
                this.getTextView(R.id.text_span).setText(getString(R.string.manual_config_meters));
                break;
        }
    }

    public void setSettingsFromUi() {
        // Clearing focus commits any number typed into a wheel's text field, so getValue returns
        // that number.
        numberPicker1.clearFocus();
        numberPicker2.clearFocus();
        hideKeyboard();

        switch (key) {
            case "MTim":
                // Example: 3 minutes and 5 seconds are sent as 185.
                int value = (numberPicker1.getValue() * 60) + numberPicker2.getValue();
                TorvinoCommand.send(TorvinoCommand.packet("Setting",
                        TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf (key), value)));
                break;
            case "Pole_Height":
                // Example: wheels at 7 and 3 post a height of 730.
                final int height = numberPicker1.getValue()*100 + numberPicker2.getValue()*10;
                successCounter = 0;
                failCounter = 0;
                showAlert(getString(R.string.main_sending_information));
                for(Luminaires l : FrgSite.getSelectedLuminaires()) {
                    final LuminairePostParser parser = new LuminairePostParser();
                    // One post goes out per selected luminaire with the site id, luminaire id, new
                    // height and login id. Replies may come back in any order.
                    DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(DataHandler.getSelectedSite().getId(),
                            l.getId(),
                            height,
                            DataHandler.getLogin().getId(),
                            Boolean.valueOf(true)),
                            parser,
                            DataHandler.getDataController(),
                            new FetcherDelegate<LuminairePostParser>(parser) {
                                @Override
                                protected void onResponse(LuminairePostParser parser) {
                                    try {
                                        // On success the cached luminaire that matches the reply's
                                        // MAC address gets the new height. A reply with missing
                                        // parts is skipped here but still counts as a success.
                                        DataHandler.getLuminaire(parser.getLuminairePost().getResultData().getLuminaire().getMacAddress()).setSiteHeight(height);
                                    } catch (NullPointerException ignore) { /* there was no data */ }
                                    updateSendingStatus(true);
                                }

                                @Override
                                protected void onError(int code, String error) {
                                    updateSendingStatus(false);
                                }
                    });
                }
                break;
        }
    }

    @Override
    public void onStart( ) {
        super.onStart();
        setUiFromSettings();

        setTopbarBtn(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingsFromUi();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command cmd, TorvinoCommand.Packet pkt) {
        super.callback(key, cmd, pkt);

    }

    /**
     * Runs once per reply. When the replies reach the selection size, the alert closes, and the
     * toast says completed only if no post failed.
     */
    private void updateSendingStatus(Boolean success) {
        if(success) {
            successCounter++;
        } else {
            failCounter++;
        }

        if(successCounter+failCounter>=FrgSite.getSelectedLuminaires().size()) {
            hideAlert();

            if (failCounter==0) {
                showToast(R.string.completed, Toast.LENGTH_LONG);
            } else {
                showToast(R.string.comm_error, Toast.LENGTH_LONG);
            }
        }
    }

}
