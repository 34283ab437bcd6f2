/*
 * Shows the firmware-update state of each luminaire at the currently selected site in a list. Each
 * row pairs the model and unit id with a coloured status line. The status comes from comparing the
 * luminaire's firmware with fotaVersion, and from the site's recorded update firmware and hardware
 * versions.
 */
package dk.torvino.configapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;

import velrolor.views.IDAdapter;

import json.data.Luminaires;

public class FrgFotaStatus extends SCFragment {

	IDAdapter adapter;

	ListView mList;

	@Override
	protected String getTitle() {
		return getString(R.string.fota_status_title);
	}

	@Override
	public String getManualTag() {
		return "x2c3z441c6nk";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mList = (ListView)getView(R.id.fota_status_list);

		adapter = new IDAdapter<Luminaires>(getActivity(), R.layout.listitem_fota, DataHandler.getSelectedSite().getLuminaires(), true) {
			@Override
			public View getView(View v, Luminaires l) {
				getTextView(v, R.id.item_text).setText(String.format("%s (%d)", l.getModel(), l.getUnitId()));
				String hexFwVer = "";

				// An update counts as in progress only when fotaVersion is newer than the unit's
				// firmware and the site's update firmware and hardware versions both match,
				// ignoring case, fotaVersion and this unit's hardware version. Newer firmware
				// without that match is shown as merely available.
				if(fotaVersion.isNewerThan(l.getFwVer())) {
					if(DataHandler.getSelectedSite().getFotaFwVer() != null &&
					   DataHandler.getSelectedSite().getFotaHwVer() != null &&
					   l.getHwVer() != null &&
					   DataHandler.getSelectedSite().getFotaFwVer().equalsIgnoreCase(fotaVersion.toString()) &&
					   DataHandler.getSelectedSite().getFotaHwVer().equalsIgnoreCase(l.getHwVer())){

						getTextView(v, R.id.item_text_line_2).setTextColor(getResources().getColor(R.color.fota_status_updating));
						// A progress of exactly 100 means the transfer finished and the unit is
						// waiting for a reboot. Any other value, e.g. 40, is formatted into the
						// updating text.
						if(l.getFotaPercent() != 100)
							hexFwVer = String.format(getString(R.string.fota_status_updating), l.getFotaPercent());

						else
							hexFwVer = getString(R.string.fota_status_pending_reboot);

					}
					else {
						hexFwVer = getString(R.string.fota_status_update_available);
						getTextView(v, R.id.item_text_line_2).setTextColor(getResources().getColor(R.color.fota_status_update_available));
					}

				}
				else {
					// If fotaVersion is not newer and the firmware is known, the unit is up to
					// date. With no firmware version the line is only coloured as unknown, and its
					// text is set below.
					if(l.getFwVer() != null) {
						hexFwVer = getString(R.string.fota_status_up_to_date);
						getTextView(v, R.id.item_text_line_2).setTextColor(getResources().getColor(R.color.fota_status_up_to_date));
					}
					else
						getTextView(v, R.id.item_text_line_2).setTextColor(getResources().getColor(R.color.fota_status_unknown));
				}

				// A missing hardware version becomes an empty string, so the text reads the
				// firmware, two spaces, then the status in parentheses.
				if(l.getFwVer() != null)
					getTextView(v, R.id.item_text_line_2).setText(String.format("%s %s (%s)", l.getFwVer().toString(), l.getHwVer() != null ? l.getHwVer() : "", hexFwVer));
				else
					getTextView(v, R.id.item_text_line_2).setText(getString(R.string.fota_status_not_available));

				return v;
			}

			@Override
			public int compare(Luminaires lhs, Luminaires rhs) {
				// Rows are ordered by hardware version string, and a luminaire without one is
				// placed after one that has it.
				if(lhs.getHwVer() != null && rhs.getHwVer() != null)
					return lhs.getHwVer().compareTo(rhs.getHwVer());
				else if(lhs.getHwVer() == null)
					return 1;
				else
					return -1;
			}
		};

		mList.setAdapter(adapter);
	}

}
