/*
 * Lets the user pick a luminaire found by a dongle scan and register it to the selected site.
 * Scanning runs as a loop: each scan reply adds list entries from the reported devices, then
 * requests another scan while isScanning stays set. Tapping a row stops scanning and asks the
 * device to indicate. An Ok reply shows the add button, whose handler sends a put request with
 * position data; on success it inserts the returned luminaire into the site and leaves the screen.
 */
package dk.torvino.configapp.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import dk.torvino.TimberLog;
import dk.torvino.commands.DongleCommands;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;
import dk.torvino.configapp.ScanItem;
import dk.torvino.configapp.gpsservice.GpsService;

import velrolor.helpers.Helpers;
import velrolor.views.IDAdapter;

import java.util.ArrayList;

import json.DataFetcher;
import json.data.Luminaires;
import json.luminairePut.LuminairePutParser;
import json.luminairePut.LuminairePutRequestParams;

public class FrgLightAdd extends SCFragment{

	IDAdapter<ScanItem> adapter;
	ListView listView;
	SwipeRefreshLayout mSwipeRefreshLayout;


	/**
	 * When false, only active scan entries are listed.
	 */
	Boolean showAll = false;
	/**
	 * Backing list of the adapter. Entries are appended during scanning and emptied when the
	 * filter changes or adding finds no selection.
	 */
	ArrayList<ScanItem> devices = new ArrayList<ScanItem>();
	/**
	 * The highlighted row that indication and adding act on, matched to rows by MAC.
	 */
	ScanItem selectedLamp;
	/**
	 * While false, scan replies are ignored and no new scan is requested.
	 */
	Boolean isScanning = false;

	@Override
	protected String getTitle() {
		return getString(R.string.add_luminaire);
	}

	@Override
	public String getManualTag() {
		return "iaocq5cryq2t";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView(R.id.light_add_list);

		// Scanning starts before the adapter exists, so callback returns early while adapter is
		// null.
		startScanning();

		adapter = new IDAdapter<ScanItem>(getActivity(), R.layout.listitem_light, devices, true) {
			@Override
			public View getView(View v, ScanItem device) {

				boolean selected = selectedLamp != null && device.device.MAC.equals(selectedLamp.device.MAC);
				v.setBackgroundResource(selected ? R.color.gr_gray_light : R.color.white);

				if (!device.isActive()) {
					String permisison = "";
					// Reasons are checked in order: a missing permission hides a project mismatch,
					// and only an entry passing both can show the added-to-site note.
					if (!device.userHasPermission) permisison = getString(R.string.add_luminaire_no_permission);
					else if (!device.isProjectCorrect) permisison = getString(R.string.add_luminaire_project_mismatch);
					else if (device.isAddedToSite) permisison = getString(R.string.add_luminaire_added_to_site);
					getTextView(v, R.id.lightitem_name_text).setText(Html.fromHtml(String.format("%s %s (%s)<br /><small>%s</small>", device.device.Prod, device.device.Model, permisison, device.device.MAC)));
					getTextView(v, R.id.lightitem_name_text).setTextColor(getResources().getColor(selected ? R.color.white : R.color.common_plus_signin_btn_text_light_disabled));
					// Inactive entries show no signal strength.
					setSignal(v, 0, selected);
				} else {
					getTextView(v, R.id.lightitem_name_text).setText(Html.fromHtml(String.format("%s %s<br /><small>%s</small>", device.device.Prod, device.device.Model, device.device.MAC)));
					getTextView(v, R.id.lightitem_name_text).setTextColor(getResources().getColor(selected ? R.color.white : R.color.black));
					setSignal(v, device.device.RSSI, selected);
				}

				return v;
			}

			@Override
			public int compare(ScanItem lhs, ScanItem rhs) {
				// Null entries sort after non-null ones.
				if (lhs == null || rhs == null)
				{
					if(rhs == null)
						return -1;
					else
						return 1;
				}


				// Sorts by descending RSSI, strongest first; e.g. lhs 20 and rhs 60 give 40, so
				// rhs comes first.
				return (rhs.device.RSSI - lhs.device.RSSI);
			}
		};

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Any tap ends the scan loop, so the list stops changing under the selection.
				stopScanning();

				ScanItem sd = (ScanItem) adapterView.getItemAtPosition(i);
				if (!sd.userHasPermission) {
					showToast(R.string.add_luminaire_no_permission);
				} else if (selectedLamp != null && sd.device.MAC.equals(selectedLamp.device.MAC)) {
					clearSelection();
				} else {
					showAlert(getString(R.string.indicating));
					selectedLamp = sd;
					// The add button stays hidden until the indication reply arrives in callback.
					setTopbarBtn("", null);
					adapter.notifyDataSetChanged();
					DongleCommands.indicate(selectedLamp.device, 5, DongleCommands.IndicateType.Indicate_relay);
				}
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefresh);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull indicator is dismissed at once because progress is shown by the list's
				// own spinner; startScanning does nothing if a scan is already running.
				mSwipeRefreshLayout.setRefreshing(false);
				startScanning();
			}
		});

		toggleSwitch(getView(), showAll);

		RelativeLayout toggle = (RelativeLayout)getView(R.id.show_all_bar);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAll = !showAll;
				toggleSwitch(getView(), showAll);

				TimberLog.addMessage("Show all: " + showAll);

				// Switching the filter discards the current entries and selection, so the list is
				// rebuilt under the new rule.
				devices.clear();
				clearSelection();
				startScanning();
			}
		});
	}

	View.OnClickListener addButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a selected device, the list is reset and scanning restarts.
			if(selectedLamp == null || selectedLamp.device == null)
			{
				Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
				TimberLog.addMessage("Adding luminaire to site failed: device is null");
				devices.clear();
				clearSelection();
				startScanning();
				return;
			}

			showAlert(getString(R.string.add_luminaire_adding));

			// Refuses to add once the site holds FrgSite.MAX_LUMINAIRES_PER_SITE luminaires.
			if(DataHandler.getSelectedSite().getLuminaires().size() >= FrgSite.MAX_LUMINAIRES_PER_SITE)
			{
				hideAlert();
				Helpers.showMessage(getString(R.string.add_luminaire_overflow), getActivity());
				return;
			}

			double latitude, longitude;

			Location loc = GpsService.lastLocation;

			// A GPS fix supplies the position and also recentres the shared camera position on it.
			// Without a fix, the current camera target is used.
			if(loc != null){
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();

				FrgSite.cp = CameraPosition.builder(FrgSite.cp).target(new LatLng(latitude, longitude)).build();
			}
			else {
				latitude = FrgSite.cp.target.latitude;
				longitude = FrgSite.cp.target.longitude;
			}

			LuminairePutParser parser = new LuminairePutParser();
			LuminairePutRequestParams reqParams = new LuminairePutRequestParams(DataHandler.getSelectedSite().getId(),
																				selectedLamp.device.MAC,
																			    latitude,
																			    longitude,
																			    selectedLamp.device.Height,
																			    selectedLamp.device.Ch,
																			    selectedLamp.device.PanId,
																				0,
																				DataHandler.getLogin().getId());

			DataFetcher.LuminairePutFetch(reqParams,
										  parser,
										  DataHandler.getDataController(),
										  new FetcherDelegate<LuminairePutParser>(parser) {
											  @Override
											  protected void onResponse(LuminairePutParser parser) {
												  try
												  {
													  Gson gson = new Gson();
													  // Serialising the response luminaire and reading it
													  // back converts it into a Luminaires object.
													  Luminaires key = gson.fromJson(gson.toJson(parser.getLuminairePut().getResultData().getLuminaire()), Luminaires.class);
													  Luminaires oldKey = DataHandler.getValidLuminaire(selectedLamp.device.MAC);
													  // If the MAC was among the valid luminaires, its
													  // settings carry over to the new object and the old
													  // entry is removed from that list.
													  if (oldKey != null) {
														  key.setSettings(oldKey.getSettings());
														  DataHandler.getData().getValidLuminaires().remove(oldKey);
													  }
													  DataHandler.getSelectedSite().getLuminaires().add(key);
													  recentlyAddedLuminaireMac = selectedLamp.device.MAC;
													  // getActivity is null if the fragment was detached
													  // before the response arrived, so string lookups,
													  // toasts and navigation are guarded.
													  if (getActivity() != null)
														  TimberLog.addMessage(getString(R.string.add_luminaire_luminaire) + " " + recentlyAddedLuminaireMac + " " + getString(R.string.add_luminaire_added_to_site));
													  hideAlert();
													  if (getActivity() != null) {
														  // Leaves this screen after a successful add.
														  getActivity().onBackPressed();
													  }
												  } catch (Exception e)
												  {
													  hideAlert();
													  if (getActivity() != null)
														  Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
													  TimberLog.addMessage("Adding luminaire to site failed due to exception: " + e.getStackTrace());
												  }
											  }

											  @Override
											  protected void onError(int errorcode, String msg) {
												  hideAlert();
												  if (getActivity() != null)
													  Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
												  TimberLog.addMessage("Adding luminaire to site failed: " + msg);
											  }
										  });
		}
	};

	@Override
	public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command cmd, TorvinoCommand.Packet pkt) {
		switch (key){
			case DScLi:
			case DDList:
				// Replies arriving before the adapter exists or after scanning stopped are
				// dropped, which also ends the scan loop.
				if (adapter == null || !isScanning) {
					return;
				}

				for (TorvinoCommand.Device d : TorvinoCommand.getDevices()) {
					// Each device starts as an unknown manufacturer without permission, project
					// match or site flag. It is then upgraded from any luminaire data found below.
					ScanItem tmp = new ScanItem(d);
					tmp.device.Prod = getString(R.string.data_handler_unknown_manufacturer);
					tmp.device.Model = "";
					tmp.userHasPermission = false;
					tmp.isProjectCorrect = false;
					tmp.isAddedToSite = false;
					Luminaires l = DataHandler.getValidLuminaire(tmp.device.MAC);

					// A MAC missing from the valid luminaires is flagged as added to a site and
					// looked up across all sites instead.
					if (l == null) {
						tmp.isAddedToSite = true;
						l = DataHandler.getLuminaireFromAllSites(tmp.device.MAC);
					}

					// Any match grants permission, and the project check compares the selected
					// project's id with the luminaire's.
					if (l != null) {
						tmp.userHasPermission = true;
						tmp.isProjectCorrect = DataHandler.getSelectedProject().getId().equals(l.getProjectId());
						tmp.device.Model = l.getModel();
						tmp.device.Prod = DataHandler.getManufacturer(l.getManufacturerId()).equals(DataHandler.unknown_manufacturer) ? getString(R.string.data_handler_unknown_manufacturer) :  DataHandler.getManufacturer(l.getManufacturerId());
					}
					// Devices already listed are skipped, and inactive ones are added only when
					// showAll is set.
					if (!devices.contains(tmp) && (showAll || tmp.isActive())) {
						devices.add(tmp);
					}
				}

				adapter.notifyDataSetChanged();

				// Requesting the next scan keeps the loop running until stopScanning clears the
				// flag.
				DongleCommands.scan();
				break;

			case DDvInd:
			case DDvIndR:
				// An Ok reply shows the add button only when the selection is active.
				if (cmd.Rsp.equalsIgnoreCase("Ok")) {
					if(selectedLamp != null && selectedLamp.isActive()) {
						setTopbarBtn(getString(R.string.add_luminaire_add), addButtonListener);
					}
				} else if(key.equals(TorvinoCommand.CommandKey.DDvIndR) && selectedLamp != null) {
					DongleCommands.indicate(selectedLamp.device, 5, DongleCommands.IndicateType.Indicate_slow);
				} else {
					showToast(R.string.comm_error);
				}
				// The indicating alert is closed for every reply.
				hideAlert();
				break;
		}
	}

	@Override
	public boolean showAlerts() {
		// Alerts are suppressed while scanning.
		return !isScanning;
	}

	private void startScanning() {
		// The guard keeps repeated calls from sending extra scan requests.
		if(!isScanning) {
			isScanning = true;
			getView(R.id.light_add_background_spinner).setVisibility(View.VISIBLE);
			DongleCommands.scan();
		}
	}

	private void stopScanning() {
		// Only clears the flag and hides the spinner; callback then ignores the pending scan
		// reply, so no further scan is sent.
		isScanning = false;
		getView(R.id.light_add_background_spinner).setVisibility(View.INVISIBLE);
	}

	private void clearSelection() {
		selectedLamp = null;
		// Dropping the selection also removes the add button.
		setTopbarBtn("", null);
		adapter.notifyDataSetChanged();
	}
}
