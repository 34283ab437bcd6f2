/*
 * Info screen built on the manual-configuration fragment from the InfoList.json description. It
 * adds two computed signal-quality labels, and a top-bar button that opens light configuration
 * when no gateway is selected.
 */
package dk.torvino.configapp.fragment;

import android.os.Bundle;
import android.view.View;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;

public class FrgInfo extends FrgManualConfig {

	View.OnClickListener configureBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addFragment(new FrgLightConfig());
		}
	};

	@Override
	protected String getTitle() {
		return getString(R.string.info);
	}

	@Override
	public String getManualTag() {
		return "n9exjb61v8hl";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The file name is assigned before the superclass call, so that call already sees it.
		file = "InfoList.json";
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With a gateway selected, the top bar gets an empty label and no listener, which hides
		// the configure action.
		setTopbarBtn(gatewaySelected ? "" : getString(R.string.site_configure), gatewaySelected ? null: configureBtn);
	}

	@Override
	protected String customText(String name, Object[] args) {
		Double id, rssi;
		// Checks slots NQ1 to NQ5 in order and rates the averaged RSSI of the first slot whose id
		// is 0 and whose two values are present. Below 50 is critical, below 80 poor, below 150
		// acceptable, below 200 good, otherwise excellent; e.g. 120 rates acceptable.
		if("NQXAvg/RSSI".equalsIgnoreCase(name)) {
			for(int i = 1; i <= 5; i++) {
				id = (Double) TorvinoCommand.getObject("NQ" + i + "Id/Id");
				rssi = (Double) TorvinoCommand.getObject("NQ" + i + "Avg/RSSI");
				if(id != null && rssi != null && id == 0) {
					return rssi < 50 ? getString(R.string.info_critical) :
							rssi < 80 ? getString(R.string.info_poor) :
									rssi < 150 ? getString(R.string.info_acceptable) :
											rssi < 200 ? getString(R.string.info_good) :
													getString(R.string.info_excellent);
				}
			}
			// If no slot has id 0 together with an RSSI value, a dash is shown.
			return "-";
		}

		// Uses the same slot search and thresholds, but rates the last reading instead of the
		// average.
		if("NQXLast/RSSI".equalsIgnoreCase(name)) {
			for(int i = 1; i <= 5; i++) {
				id = (Double) TorvinoCommand.getObject("NQ" + i + "Id/Id");
				rssi = (Double) TorvinoCommand.getObject("NQ" + i + "Last/RSSI");
				if(id != null && rssi != null && id == 0) {
					return rssi < 50 ? getString(R.string.info_critical) :
							rssi < 80 ? getString(R.string.info_poor) :
									rssi < 150 ? getString(R.string.info_acceptable) :
											rssi < 200 ? getString(R.string.info_good) :
													getString(R.string.info_excellent);
				}
			}

			return "-";
		}

		// All other names keep the superclass's text.
		return super.customText(name, args);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			default:
				break;
		}
	}
}
