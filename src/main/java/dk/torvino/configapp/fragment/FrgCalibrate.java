/*
 * Runs a light calibration on a single selected luminaire and plots its table of output percent
 * against power. With several luminaires selected, only an info text is shown. Otherwise the graph
 * and button appear and the stored table is read at once. The button writes LCalSta; an Ok reply
 * starts reading LCalTab, re-polled every 500 ms while the reply is Processing. A final Ok reply
 * is turned into a "percent=power," string, which is plotted and posted to the server.
 * calibrationInProgress links the button state, showAlerts and how an Unreadable reply is read. An
 * unreadable device table with no calibration running is fetched from the server instead.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

import dk.torvino.TimberLog;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.GraphHelper;
import dk.torvino.configapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import json.CalibData.CalibDataParser;
import json.CalibData.CalibDataRequestParams;
import json.DataFetcher;
import json.luminairePost.LuminairePostParser;
import json.luminairePost.LuminairePostRequestParams;

public class FrgCalibrate extends SCFragment {

    /**
     * Table keys run 0, 10, 20 up to 100, which gives at most eleven points.
     */
    private final int CALIBRATION_INTENSITY_STEP = 10;
    private final int CALIBRATION_MAX_INTENSITY = 100;
    private final int CALIBRATION_TABLE_POLLING_INTERVAL_MS = 500;
    /**
     * Set by onCalibrationStart and cleared by onCalibrationStop, which both run on the fragment's
     * callbacks.
     */
    Boolean calibrationInProgress = false;

    GraphView graph;


    @Override
    protected String getTitle() {
        return getString(R.string.Calibration);
    }

    @Override
    public String getManualTag() {
        return "vy48ocymr8g5";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No graph or button is set up in the multiple case, so graph stays null and no
        // calibration can start from here.
        if (TorvinoCommand.isMultipleSelected()) {
            getTextView(R.id.infoTextView).setVisibility(View.VISIBLE);
        }
        else
        {
            graph = (GraphView) getView().findViewById(R.id.graph);
            graph.setVisibility(View.VISIBLE);
            getTextView(R.id.btnCalibrate).setVisibility(View.VISIBLE);
            setClickable(getView(R.id.btnCalibrate), true);

            // The graph gets the same maximum that bounds the table keys.
            GraphHelper.initGraph(getActivity().getApplicationContext(), graph, CALIBRATION_MAX_INTENSITY);

            // The reply comes to callback under LCalTab while calibrationInProgress is false, so
            // it shows the table already stored on the device.
            TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.LCalTab)));
        }
    }


    /**
     * Disabling the button stops a second start, and only onCalibrationStop turns it back on.
     */
    private void onCalibrationStart() {
        TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.LCalSta)));
        getTextView(R.id.btnCalibrate).setText(getString(R.string.calibrate_calibrating));
        getView().findViewById(R.id.btnCalibrate).setEnabled(false);
        calibrationInProgress = true;
    }

    private void onCalibrationStop() {
        getView().findViewById(R.id.btnCalibrate).setEnabled(true);
        getTextView(R.id.btnCalibrate).setText(getString(R.string.calibrate_calibrate));
        calibrationInProgress = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.btnCalibrate:
                onCalibrationStart();
                break;

        }
    }

    @Override
    public boolean showAlerts() {
        // Follows calibrationInProgress, so the answer flips with onCalibrationStart and
        // onCalibrationStop.
        return !calibrationInProgress;
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {
        switch (key) {
            case LCalTab: {
                // A table is taken when one value set comes back and the reply is Ok, or the reply
                // is Unreadable outside a calibration. For example, Ok with one set during polling
                // plots and saves it, while Unreadable during a calibration falls to the failure
                // branch below.
                if(command.Vals.size() == 1 && (command.Rsp.equalsIgnoreCase("Ok") || (command.Rsp.equalsIgnoreCase("Unreadable") && !calibrationInProgress)))
                {
                    // Also reached from the initial read, where it just leaves the button enabled.
                    onCalibrationStop();

                    String calibData = valsToCalibData(command.Vals.get(0));

                    plotGraph(calibData);
                    // Every table taken here is posted, including the one from the initial read,
                    // provided exactly one luminaire is selected.
                    saveGraph(calibData);
                }
                else if(command.Rsp.equalsIgnoreCase("Processing"))
                {
                    // Each Processing reply schedules one more read, so polling ends only when
                    // some other reply arrives.
                    TorvinoCommand.sendDelayed(CALIBRATION_TABLE_POLLING_INTERVAL_MS, TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.LCalTab)));
                }
                else if(command.Rsp.equalsIgnoreCase("Unreadable"))
                {
                    // An Unreadable table during a calibration counts as a failed calibration.
                    if (calibrationInProgress)
                    {
                        onCalibrationStop();
                        showToast(R.string.calibrate_calibration_failed, Toast.LENGTH_LONG);
                    }
                    else if (FrgSite.getSelectedLuminaires().size() == 1)
                    {
                        String luminaireId = FrgSite.getSelectedLuminaires().get(0).getId();
                        fetchAndPlotGraph(luminaireId);
                    }
                }
                else
                {
                    showToast(R.string.comm_error);
                }
            }
            break;

            case LCalSta: {
                // An accepted start begins the LCalTab read loop that ends the calibration.
                if(command.Rsp.equalsIgnoreCase("Ok"))
                {
                    TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.LCalTab)));
                }
                else
                {
                    // A rejected start restores the button and clears the flag.
                    onCalibrationStop();
                    showToast(R.string.calibration_start_error);
                }
            }
            break;
        }
    }

    /**
     * Posts the table string for one luminaire. On error it logs and asks whether to retry; yes
     * calls this again with the same arguments, so each failure asks again, and no drops the data.
     * The dialog cannot be cancelled, so one of the two must be chosen.
     */
    private void saveCalibData(final String siteId, final String luminaireId, final String calibData, final String loginId)
    {
        LuminairePostParser parser = new LuminairePostParser();
        LuminairePostRequestParams params = new LuminairePostRequestParams(siteId, luminaireId, calibData, loginId, "");

        DataFetcher.LuminairePostFetch(params, parser, DataHandler.getDataController(), new FetcherDelegate<LuminairePostParser>(parser) {
            @Override
            protected void onResponse(LuminairePostParser parser)
            {
                // success
            }

            @Override
            protected void onError(int errorCode, String message) {
                TimberLog.addMessage("Failed to save calibration data on server for luminaire " + luminaireId);

                new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveCalibData(siteId, luminaireId, calibData, loginId);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setMessage(R.string.site_not_possible_to_save_data)
                        .setCancelable(false)
                        .create().show();
            }
        });
    }



    /**
     * Parses the string built by valsToCalibData. "0=0.00,10=12.50," gives points (0, 0.0) and
     * (10, 12.5), because split drops the trailing empty piece. Entries without exactly one '=' or
     * with non-numeric parts are skipped silently, so an empty string gives an empty array.
     */
    private DataPoint[] stringToDatapoints(final String calibData)
    {
        String [] calibValues = calibData.split(",");

        ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();

        for (int i = 0; i < calibValues.length; i++)
        {
            String[] percentPower = calibValues[i].split("=");

            if (percentPower.length == 2)
            {
                try
                {
                    int percent = Integer.parseInt(percentPower[0]);
                    Double power = Double.parseDouble(percentPower[1]);

                    dataPoints.add(new DataPoint(percent, power));
                }
                catch (NumberFormatException e) { }
            }
        }

        return dataPoints.toArray(new DataPoint[dataPoints.size()]);
    }

    private Boolean plotGraph(final String calibData)
    {
        DataPoint[] dataPoints = stringToDatapoints(calibData);

        // An empty result leaves the graph unchanged.
        if (dataPoints.length > 0)
        {
            GraphHelper.addSeries(graph, dataPoints);

            return true;
        }
        return false;
    }

    private void saveGraph(final String calibData)
    {
        // Saving needs exactly one selected luminaire, and the site and login come from
        // DataHandler.
        if (FrgSite.getSelectedLuminaires().size() == 1)
        {
            String luminaireId = FrgSite.getSelectedLuminaires().get(0).getId();

            saveCalibData(DataHandler.getSelectedSite().getId(), luminaireId, calibData, DataHandler.getLogin().getId());
        }
    }

    /**
     * Fetches the stored calibration string from the server for one luminaire and plots it. The
     * progress alert is hidden on both success and error.
     */
    private void fetchAndPlotGraph(final String luminaireId)
    {
        CalibDataParser parser = new CalibDataParser();
        CalibDataRequestParams params = new CalibDataRequestParams(luminaireId, DataHandler.getLogin().getId());

        showAlert(getString(R.string.main_retrieving_information));
        DataFetcher.CalibDataFetch(params, parser, DataHandler.getDataController(), new FetcherDelegate<CalibDataParser>(parser) {
            @Override
            protected void onResponse(CalibDataParser parser)
            {
                SCFragment.hideAlert();
                final String calibData = parser.getCalibData().getResultData().getCalibData();
                // Unlike plotGraph, this adds the series even when the parsed array is empty.
                GraphHelper.addSeries(graph, stringToDatapoints(calibData));
            }

            @Override
            protected void onError(int error, String message) {
                SCFragment.hideAlert();
                showToast(R.string.comm_error);
            }
        });
    }

    /**
     * Looks up the keys "0", "10" up to "100" and skips missing ones; each value found is cast to
     * Double. For example, {"0": 0.0, "50": 37.456} gives "0=0.00,50=37.46,". Locale.ROOT keeps a
     * dot as the decimal mark, so stringToDatapoints can parse it back.
     */
    private String valsToCalibData(HashMap <String, Object> vals)
    {
        String calibData = "";

        for (int i = 0; i <= CALIBRATION_MAX_INTENSITY; i += CALIBRATION_INTENSITY_STEP)
        {
            Double value = (Double) vals.get(String.valueOf(i));

            if (value != null)
            {
                calibData += String.format(Locale.ROOT, "%d=%.2f,", i, value);
            }
        }

        return calibData;
    }

}
