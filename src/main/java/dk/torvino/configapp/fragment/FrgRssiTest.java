/*
 * Measures the radio signal strength of one selected luminaire by repeating dongle scans, then
 * uploads the minimum, maximum and running average RSSI. Pressing start resets the counters, and
 * the test runs only if exactly one luminaire is selected. Each scan is sent by rssi_test. Its
 * DScLi reply arrives in callback, which folds in the reading and calls rssi_test again, so each
 * reply triggers the next scan. When attemptsLeft runs out, save_rssi_test_result shows the
 * figures and sends them, with the attempt and success counts, to the server. The attempt count is
 * edited in a dialog and kept in a field between runs.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import dk.torvino.commands.DongleCommands;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;

import java.util.ArrayList;

import json.DataFetcher;
import json.data.Luminaires;
import json.rssiTest.RssiTestPutParser;
import json.rssiTest.RssiTestRequestParams;

public class FrgRssiTest extends SCFragment
{
	@Override
	protected String getTitle()
	{
		return getString(R.string.info_rssi_title);
	}

	@Override
	public String getManualTag()
	{
		return "";
	}

	/**
	 * Number of scans per test, starting at 10. The dialog allows at most two digits, so it ranges
	 * from 0 to 99.
	 */
	int attempts = 10;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getTextView(R.id.text_attempts).setText(getString(R.string.info_rssi_attempts) + " " + attempts);

		setClickable(getView(R.id.btn_start_test), true);
		setClickable(getView(R.id.change_attempts), true);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.btn_start_test:
				// reset_rssi_test clears the counters and the result text even when it returns
				// false, so a failed start still blanks the previous result.
				if (reset_rssi_test())
				{
					rssi_test();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.info_rssi_error), Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.change_attempts:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.info_rssi_attempts));

				// Set an EditText view to get user input
				final EditText input = new EditText(getActivity());
				// The numeric class lets only digits be typed, so the parseInt below gets no sign
				// or letters.
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Two digits at most keeps the parsed value between 0 and 99, well within int
				// range.
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
				input.setText(String.valueOf(attempts));
				input.setSelection(input.getText().length());
				builder.setView(input);

				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// An empty field leaves attempts unchanged, though the dialog still
						// closes.
						if (input.getText().length() == 0)
						{
							return;
						}
						// Entering 0 makes the next test skip scanning and save at once, with zero
						// successes.
						attempts = Integer.parseInt(input.getText().toString());
						getTextView(R.id.text_attempts).setText(getString(R.string.info_rssi_attempts) + " " + attempts);
					}
				});

				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
				break;
			}
		}
	}

	/**
	 * Scans still to send in the current test. rssi_test decrements it on every call, including
	 * calls after a reply that was not Ok.
	 */
	int attemptsLeft;

	/**
	 * Count of replies that gave a nonzero RSSI for the selected luminaire. It also weights the
	 * running average.
	 */
	int successes;

	Luminaires selectedLuminaire;

	int channel;

	/**
	 * Returns true only when FrgSite reports exactly one selected luminaire. With zero or several,
	 * selectedLuminaire stays null and channel keeps its old value.
	 */
	private Boolean reset_rssi_test()
	{
		attemptsLeft = attempts;
		successes = 0;
		// Min starts at 255 and max at 0, so the first real reading replaces both.
		rssi_min = 255;
		rssi_max = 0;
		rssi_avg = 0;
		selectedLuminaire = null;
		getTextView(R.id.test_result).setText("");
		ArrayList<Luminaires> selectedLuminaires = FrgSite.getSelectedLuminaires();
		Boolean b = false;
		if (selectedLuminaires.size() == 1)
		{
			selectedLuminaire = selectedLuminaires.get(0);
			channel = selectedLuminaire.getChannel();
			b = true;
		}
		return b;
	}

	private void rssi_test()
	{
		// Post-decrement: with attemptsLeft at 1 the check sees 1, scans, and leaves 0, and the
		// next call sees 0 and saves. So 10 attempts give exactly 10 scans before saving.
		if (attemptsLeft-- > 0)
		{
			// The answer comes back through callback under key DScLi, which continues the loop.
			DongleCommands.scan(channel);
		}
		else
		{
			save_rssi_test_result();
		}
	}

	private void save_rssi_test_result()
	{
		// With no successful reading, rssi_min would still be 255, so it is reported as 0 like max
		// and avg.
		if (successes == 0)
		{
			rssi_min = 0;
		}
		getTextView(R.id.test_result).append(getString(R.string.info_rssi_min) + " " + String.valueOf(rssi_min) + "\n");
		getTextView(R.id.test_result).append(getString(R.string.info_rssi_max) + " " + String.valueOf(rssi_max) + "\n");
		getTextView(R.id.test_result).append(getString(R.string.info_rssi_avg) + " " + String.valueOf(rssi_avg) + "\n");

		showAlert(getString(R.string.saving));

		final RssiTestPutParser parser = new RssiTestPutParser();

		// Sends the configured attempt count together with successes, so the server gets both
		// totals.
		json.rssiTest.RssiTestRequestParams requestParams =
				new json.rssiTest.RssiTestRequestParams(selectedLuminaire.getId(), attempts, successes, rssi_min, rssi_max, rssi_avg);
		DataFetcher.RssiTestPutFetch(requestParams, parser, DataHandler.getDataController(), new FetcherDelegate<RssiTestPutParser>(parser)
		{
			@Override
			protected void onResponse(RssiTestPutParser parser)
			{
				hideAlert();
				Toast.makeText(getActivity(), getString(R.string.info_rssi_saved), Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onError(int error, String message)
			{
				hideAlert();
				Toast.makeText(getActivity(), getString(R.string.info_rssi_error) + ": " + message, Toast.LENGTH_LONG).show();
			}
		});
	}

	int rssi_min;
	int rssi_max;
	int rssi_avg;

	@Override
	public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet)
	{
		switch (key)
		{
			case DScLi:
			{

				// A reply other than Ok still uses up an attempt, because rssi_test already
				// decremented attemptsLeft, and it adds no reading.
				if (!command.Rsp.equalsIgnoreCase("Ok"))
				{
					rssi_test();
				}
				else
				{
					int currentRssi = 0;
					// Finds the selected luminaire among the scanned devices by MAC. If it is
					// absent, currentRssi stays 0 and the attempt is not counted.
					for (TorvinoCommand.Device device : DongleCommands.getDevices())
					{
						if (device.MAC.equals(selectedLuminaire.getMacAddress()))
						{
							currentRssi = device.RSSI;
							break;
						}
					}
					// Zero stands for "not found", so a reading of exactly 0 is never counted.
					if (currentRssi != 0)
					{
						if (currentRssi > rssi_max)
						{
							rssi_max = currentRssi;
						}
						if (currentRssi < rssi_min)
						{
							rssi_min = currentRssi;
						}	
							// Running integer average. From an average of 60 over 2 readings, a
							// new 66 gives (120 + 66) / 3 = 62. The pre-increment in the
							// divisor also updates successes, and integer division drops fractions
							// on every step.
							rssi_avg = (rssi_avg * successes + currentRssi) / ++successes;
						
					}
					// Runs the next attempt, or saves when none are left.
					rssi_test();
				}
			}
				break;

		}
	}
}
