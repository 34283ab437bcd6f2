/*
 * Shows one stored device setting on a sweep dial with a 0 to 100 readout, and sends the chosen
 * value back when the top-bar send button is pressed. The static key picks the labels, the scaling
 * and whether anything is sent. The static motionEnabled and nightDimEnabled flags change one
 * label and add a confirmation step. All three are read while the screen is drawn or sent, so they
 * must be set before the fragment starts. onActivityCreated wires the dial to the readout, onStart
 * loads the stored value into both, and each dial move updates the shared value field that
 * setSettingsFromUi sends.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;
import dk.torvino.configapp.view.SweepDialView;

import velrolor.helpers.Helpers;

/**
 * Dial screen for one setting, picked by the static key, which must name a
 * TorvinoCommand.CommandKey constant before the fragment starts.
 */
public class FrgAdjust extends SCFragment{
    /**
     * Static, so shared by every instance. An unknown string falls to the default labels, loads 0
     * and sends nothing, because setSettingsFromUi has no default case.
     */
    public static String key = "";
    SweepDialView sdw;
    TextView percentage;
    /**
     * Whole percent from 0 to 100 last shown in the readout. It is written by the dial listener
     * and by setUiFromSettings, and read when sending.
     */
    int value;
    /**
     * Only changes the LInt title and body text.
     */
    public static boolean motionEnabled = false;
    /**
     * When true, an LInt or MInt send first asks for a yes/no confirmation.
     */
    public static boolean nightDimEnabled = false;

    @Override
    protected String getTitle() {
        switch(key){
            case "LErTol":
                return getString(R.string.LErTol);
            case "LInt":
                return motionEnabled ?
                        getString(R.string.Intensity) : getString(R.string.Intensity_Motion_Disabled);
            case "MInt":
                return getString(R.string.Motion_Intensity);
            default:
                return getString(R.string.LightIntensity);
        }
    }

    @Override
    public String getManualTag() {
        return "xq2932hg7s9h";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sdw = (SweepDialView)getView(R.id.manual_config_sweep);
        percentage = getTextView(R.id.manual_config_percentage);
        // Each dial move recomputes value, so the send button always uses the latest dial
        // position.
        sdw.setOnValueChangeListener(new SweepDialView.OnValueChangeListener() {
            @Override
            public void onValueChanged(SweepDialView v, float valueBefore, final float valueAfter) {
                // The field and the text are updated together in a task posted to the readout
                // view, rather than inside the dial callback.
                percentage.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dial fraction becomes a clamped whole percent, and the int cast
                        // truncates: 0.456 becomes 45.6 and then 45, 1.2 becomes 100, and -0.1
                        // becomes 0.
                        value = (int)Math.max( Math.min( valueAfter * 100, 100 ), 0 );
                        percentage.setText( "" + value );
                    }
                });
            }
        });

    }

    public void setUiFromSettings(){
        double stored;
        try {
            // If key names no CommandKey constant, valueOf throws IllegalArgumentException, and a
            // null key throws NullPointerException. Both leave the dial at 0.
            stored = TorvinoCommand.getDouble( TorvinoCommand.CommandKey.valueOf(key) );
        }
        catch( IllegalArgumentException | NullPointerException e ) {
            stored = 0;
        }

        switch( key ){
            // LErTol is stored as a fraction, so 0.25 becomes 25 here to match the percent scale
            // used by the dial; it is scaled before it is made a whole number.
            case "LErTol": stored *= 100;  break;
        }
        // Rounding, not truncation, so a stored 0.246 scaled to 24.6 shows as 25.
        value = (int) Math.round( stored );

        percentage.setText("" + value);
        // The dial works in fractions, so 25 is set as 0.25.
        sdw.setValue( value / 100.0f );
    }

    public void setSettingsFromUi(){
        switch( key ){
            case "LErTol":
                // Reverses the scaling in setUiFromSettings, so 25 goes back out as 0.25.
                TorvinoCommand.send( TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), value / 100.0f)));
                break;
            case "LInt":
            case "MInt":
                // LInt and MInt are sent as the whole percent. With night dimming on, they are
                // sent only if the user answers yes, and no just closes the dialog.
                if (nightDimEnabled)
                {
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), value)));
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .setMessage(getString(R.string.Night_Dim_Intensity)).create().show();
                }
                else
                {
                    TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), value)));
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so unsent dial changes are replaced by the stored value.
        setUiFromSettings();

        setTopbarBtn(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingsFromUi();
            }
        });

        // Mirrors getTitle, except that the default case shows Intensity here where the title
        // shows LightIntensity.
        switch(key){
            case "LErTol":
                Helpers.setText(getView(), R.id.manual_config_text, getString(R.string.Tolerance));
                break;
            case "LInt":
                if(motionEnabled){
                    Helpers.setText(getView(), R.id.manual_config_text, getString(R.string.Intensity));
                }
                else{
                    Helpers.setText(getView(), R.id.manual_config_text, getString(R.string.Intensity_Motion_Disabled));
                }
                break;
            case "MInt":
                Helpers.setText(getView(), R.id.manual_config_text, getString(R.string.Motion_Intensity));
                break;
            default:
                Helpers.setText(getView(), R.id.manual_config_text, getString(R.string.Intensity));
                break;
        }
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {
        // Adds nothing to the base handling. Send replies are not read back into the dial.
        super.callback(key, command, packet);
    }
}
