/*
 * Fills in missing preset settings for a site by reading them from each luminaire over the dongle.
 * On creation it lists the unit ids of luminaires that have success status, are not gateways and
 * lack at least one valid preset setting. With an empty list it leaves at once; otherwise it
 * lengthens the dongle timeout and reads the first unit. In callback each OK reply counts one
 * setting, and once all presets of a unit are counted it moves to the next unit and updates the
 * percent text. A failed reply opens a dialog to retry the same unit, skip it or close, and every
 * exit goes through goBack.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;
import dk.torvino.service.DongleService;

import java.util.ArrayList;

import json.data.Luminaires;
import json.data.Setting;

public class FrgFetchSiteSettings extends SCFragment {

    AlertDialog alertDialog;

    /**
     * index points into idsMissingSettings at the unit being read. count holds the OK replies for
     * that unit so far and is reset by readAllSettings.
     */
    private int index = 0;
    private int count = 0;
    private ArrayList<Integer> idsMissingSettings;

    @Override
    protected String getTitle() {
        return getString(R.string.site_settings);
    }

    @Override
    public String getManualTag() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once and reused. It cannot be cancelled, so the user must pick one of its three
        // buttons.
        alertDialog = new AlertDialog.Builder(getActivity())
            .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    readAllSettings(idsMissingSettings.get(index));
                }
            })
            .setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Skipping past the last unit leaves the same way as a finished run, but
                    // without the completion toast.
                    index++;
                    if (index < idsMissingSettings.size())
                        readAllSettings(idsMissingSettings.get(index));
                    else
                        goBack();
                }
            })
            .setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            })
            .setMessage(R.string.fetching_settings_failed)
            .setCancelable(false)
            .create();

        idsMissingSettings = checkSiteSettings();

        if (idsMissingSettings.size() > 0) {
            // The dongle timeout is set to twice its default before any reads. The reply to this
            // write is filtered out in callback.
            TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDTransTo, DongleService.DONGLE_TIMEOUT_DEFAULT_DS * 2)));

            readAllSettings(idsMissingSettings.get(index));
            getTextView(R.id.percent).setText(String.format(getString(R.string.percent_done), 0));
        } else {
            goBack();
        }
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command cmd, TorvinoCommand.Packet pkt) {

        super.callback(key, cmd, pkt);

        // The reply to the timeout write is not a setting read, so it must not be counted.
        if (key.equals(TorvinoCommand.CommandKey.DDTransTo))
            return;

        // Any reply that is not OK opens the failure dialog. The isShowing check keeps several
        // failures from stacking more than one dialog.
        if (pkt.SM.equalsIgnoreCase("Ok")) {
            count++;

            // A unit is done when the OK replies equal the number of preset reads sent for it in
            // readAllSettings.
            if (count == DataHandler.getValidPresetSettings().size()) {

                index++;
                // The percentage is taken from the units finished so far and rounds down. Example:
                // after 2 of 5 units it shows 40.
                getTextView(R.id.percent).setText(String.format(getString(R.string.percent_done), index * 100 / idsMissingSettings.size()));

                if (index < idsMissingSettings.size())
                    readAllSettings(idsMissingSettings.get(index));
                else {
                    showToast(R.string.fetching_settings_completed);
                    goBack();
                }
            }
        } else if (!alertDialog.isShowing())
            alertDialog.show();
    }

    @Override
    public boolean showAlerts() {
        return false;
    }

    private ArrayList<Integer> checkSiteSettings() {

        ArrayList<Integer> ids = new ArrayList<>();

        for (Luminaires l : DataHandler.getSelectedSite().getLuminaires()) {
            // Units not reported as successful, and gateways, are never read.
            if (l.getStatus() != STATUS_SUCCESS || DataHandler.isGateway(l))
                continue;

            for (Setting s : DataHandler.getValidPresetSettings()) {
                // The break adds each unit only once, on its first missing or empty preset.
                if (DataHandler.getLuminaireSetting(l, s.getId()) == null || DataHandler.getLuminaireSetting(l, s.getId()).getValue() == null) {
                    ids.add(l.getUnitId());
                    break;
                }
            }
        }

        return ids;
    }

    private void readAllSettings(int nodeKey) {
        ArrayList<TorvinoCommand.Command> commands = new ArrayList<>();

        // count is reset before the packet goes out, so replies for this unit start from zero.
        count = 0;
        TorvinoCommand.setOne(nodeKey);

        for (Setting s : DataHandler.getValidPresetSettings())
            commands.add( TorvinoCommand.read( TorvinoCommand.CommandKey.valueOf( s.getName() )));

        TorvinoCommand.send(
                TorvinoCommand.packet(
                        commands.toArray(new TorvinoCommand.Command[commands.size()])
                )
        );
    }

    private void goBack() {
        // Set on every exit path, including skip and close.
        settingsFetched = true;
        getActivity().onBackPressed();
    }
}
