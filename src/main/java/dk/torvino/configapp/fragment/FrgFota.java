/*
 * Runs an over-the-air firmware update for a site of luminaires from one Android screen, as a
 * state machine driven by command replies. The static state field decides how callback treats each
 * reply. Each step method sets the next state, appends progress text and sends one command, often
 * from a short-lived thread, so the reply lands in the matching case. A check reads the bridge
 * firmware, then every unit's firmware and hardware, to pick outdated units and a matching file.
 * An update resets the dongle and site, streams the file to the dongle in chunks and moves it to
 * the bridge, then starts distribution or bootloads and verifies the bridge alone.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import dk.torvino.TimberLog;
import dk.torvino.commands.DongleCommands;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;
import dk.torvino.configapp.fota.FotaFile;
import dk.torvino.configapp.fota.FotaHelper;
import dk.torvino.configapp.fota.FotaTimer;
import dk.torvino.configapp.fota.FwVersion;
import dk.torvino.service.DongleService;

import java.util.ArrayList;

import json.DataFetcher;
import json.SiteFotaPost.SiteFotaParser;
import json.SiteFotaPost.SiteFotaPostRequestParams;
import json.data.Luminaires;
import json.data.Site;
import json.luminairePost.LuminairePostParser;
import json.luminairePost.LuminairePostRequestParams;

public class FrgFota extends SCFragment {
	
	/**
	 * Being static, the current step is shared by every instance of this fragment and by the
	 * polling thread, which reads it in its loop condition; Idle is the resting value between
	 * checks and after a failure.
	 */
	static FotaState state = FotaState.Idle;
	/**
	 * Captured when the screen opens; its channel, MAC and PAN id are reused to reconnect to the
	 * bridge after bootloading.
	 */
	TorvinoCommand.Device bridge;
	ProgressBar dongleProgressBar, bridgeProgressBar;
	/**
	 * Chosen during a site check from the bundled firmware and the outdated units' hardware; the
	 * upload, verify and save steps all read it, so an update can only start after a check has set
	 * it.
	 */
	FotaFile fotaFile;
	/**
	 * Position in the file returned by fotaFile.getStatus() after each acknowledged chunk; it is
	 * both the percent numerator and the offset of the next chunk.
	 */
	int index;
	
	final long dongleTransferTimeEstimateSeconds = 1200, // 20 min
			   bridgeTransferTimeEstimateSeconds = 1200; // 20 min
	final int MAX_RETRY_COUNT = 3;
	boolean noReturn = false;
	/**
	 * Turns percent progress into a time-left estimate; it is restarted with the matching estimate
	 * before each dongle or bridge transfer.
	 */
	FotaTimer currentTimer = new FotaTimer(dongleTransferTimeEstimateSeconds);
	/**
	 * Counted down with a pre-decrement and tested for > 0, so with 3 the third consecutive
	 * failure gives up: 3→2 retry, 2→1 retry, 1→0 fail. Reset to the maximum after a success.
	 */
	int retries = MAX_RETRY_COUNT;
	/**
	 * Wait after the bridge is told to activate new firmware before the dongle tries to reconnect
	 * to it.
	 */
	final int controlBootloadTimeMs = 60*1000;
	/**
	 * Ids whose reported firmware is older than fotaVersion, rebuilt on each site firmware reply.
	 */
	ArrayList<Integer> outdatedIds = new ArrayList<Integer>();
	/**
	 * Outdated ids whose hardware matches the site's stored FOTA hardware; when non-empty the
	 * screen treats an update as already running and asks before starting again.
	 */
	ArrayList<Integer> updatingIds = new ArrayList<Integer>();
	
	/**
	 * Taken from the site-wide firmware reply's overall status; it picks between the up-to-date
	 * message and the some-did-not-respond message when nothing is outdated.
	 */
	Boolean allUnitsResponded = false;
	/**
	 * Cleared for the length of an update run and restored at failure or completion; read by
	 * others through showAlerts().
	 */
	Boolean showAlerts = true;
	
	/**
	 * Polls FOTA progress every 10 s until the bridge bar reaches 100 or the flow leaves the
	 * UploadingToBridge state, in which the replies are handled. A Thread can be started only
	 * once, so one upload to the bridge per fragment instance.
	 */
	Thread bridgeStatusCheckThread = new Thread() {
		@Override
		public void run() {
			while (state == FotaState.UploadingToBridge && bridgeProgressBar.getProgress() != 100) {
				TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.FOP)));
				try {
					// An interrupt only cuts the current wait short; the loop condition alone
					// decides when polling ends.
					Thread.sleep(10000);
				} catch (InterruptedException e) {}
			}
		}
    };	
    		
	/**
	 * With goBack, pressing OK pops every back-stack entry above the FrgSite entry, since flag 0
	 * keeps the named entry itself.
	 */
	private void messageBox(String string, final boolean goBack)
	{		
		new AlertDialog.Builder(getActivity())
		.setTitle(null)
		.setMessage(string)
		.setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (goBack)
					getFragmentManager().popBackStack(FrgSite.class.getSimpleName(), 0);
			}
		}).show();
	}
	
	private void messageBoxWithGoBack(String string)
	{		
		messageBox(string, true);
	}
	
	private void messageBoxDoNotGoBack(String string)
	{		
		messageBox(string, false);
	}
	
	/**
	 * Example: percent 40 with 125 s left gives minutes 2 and seconds 5, shown as "label: 40% (2
	 * minutes left)"; 65 s gives "1 minute left"; 45 s falls to the seconds branch; 0 s shows the
	 * done text. Seconds are only shown below one minute.
	 */
	private void updateProgressBar(ProgressBar progressBar, int progressTextStringResource, int textViewId, int percent)
	{
		progressBar.setProgress(percent);
		long timeleft = currentTimer.update(percent);
		long minutes = timeleft/60;
		long seconds = timeleft - (minutes*60);
		String progressText = getString(progressTextStringResource) + ": " + percent + "% (";
		if (timeleft == 0)
			progressText += getString(R.string.fota_timeleft_done) + ")";
		else
		{
			if (minutes > 1)
				progressText += minutes + " " + getString(R.string.fota_minutes) + " " + getString(R.string.fota_left) + ")";
			else if (minutes > 0)
				progressText += minutes + " " + getString(R.string.fota_minute) + " " + getString(R.string.fota_left) + ")";			
			else
				if (seconds > 1)
					progressText += seconds + " " + getString(R.string.fota_seconds) + " " + getString(R.string.fota_left) + ")";
				else
					progressText += seconds + " " + getString(R.string.fota_second) + " " + getString(R.string.fota_left) + ")";
		}
		getTextView(textViewId).setText(progressText);
	}

	/**
	 * Returning true reports the press as handled, so back does nothing while noReturn is set.
	 */
	public boolean onBackPressed() {
		if (!noReturn)
			return super.onBackPressed();
		return true;
	}

	@Override
	public String getManualTag() {
		return "x2c3z441c6nk";
	}

	/**
	 * Hides both progress areas and enables the check button, then refuses to go on (with a dialog
	 * that returns to the site screen) unless the bridge is connected, the dongle firmware
	 * supports updates, and, for sites with more than one luminaire, the connected luminaire's
	 * status is success.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TimberLog.addMessage("FOTA: FrgFota entered.");
		
		dongleProgressBar = (ProgressBar) getView(R.id.fota_dongle_progressBar);
		dongleProgressBar.setVisibility(View.GONE);
		getView(R.id.fota_dongle_progress_textview).setVisibility(View.GONE);
		
		bridgeProgressBar = (ProgressBar) getView(R.id.fota_bridge_progressBar);
		bridgeProgressBar.setVisibility(View.GONE);
		getView(R.id.fota_bridge_progress_textview).setVisibility(View.GONE);
		
		setClickable(getView(R.id.button_check), true);
		bridge = TorvinoCommand.getCurrentDevice();
		
		if (bridge == null)
			messageBoxWithGoBack(getString(R.string.fota_not_connected));
		else if (!FotaHelper.isFotaUpdateSupported(connectedDongle.getFwVer()))
			messageBoxWithGoBack(getString(R.string.fota_dongle_old));
		else if (DataHandler.getLuminaire(TorvinoCommand.getCurrentDevice().MAC).getStatus() != STATUS_SUCCESS && DataHandler.getSelectedSite().getLuminaires().size() > 1)
			messageBoxWithGoBack(getString(R.string.site_distribute_network_first));
		else
		{
			// The state is set before sending so the reply is judged in SettingDongleTimeout.
			// Integer division: a site of 25 luminaires adds 2 to the default timeout, one of 9
			// adds nothing.
			state = FotaState.SettingDongleTimeout;
			// Dongle timeout grows with the number of luminaires in the site
			TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDTransTo, DongleService.DONGLE_TIMEOUT_DEFAULT_DS+(DataHandler.getSelectedSite().getLuminaires().size()/10))));
		}
	}
	
	protected String getTitle() {
		return getString(R.string.fota_title);
	}	

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Dispatches on the current step rather than on the command received. Several steps treat any
	 * unexpected reply as failure, while others ignore it and keep waiting.
	 */
	@Override
	public void callback(TorvinoCommand.CommandKey cmdKey, TorvinoCommand.Command cmd, TorvinoCommand.Packet pkt) {
		switch (state)
		{
			case SettingDongleTimeout:
				// Only an Ok to the timeout write frees the screen for checks; anything else ends
				// the flow.
				if (cmdKey.equals(TorvinoCommand.CommandKey.DDTransTo) && cmd.Rsp.equalsIgnoreCase("Ok"))
					state = FotaState.Idle;
				else
				{
					TimberLog.addMessage("FOTA: failed in state SettingDongleTimeout");
					fotaFailed(R.string.fota_failed_could_not_reach_dongle);
				}
				break;

			case CheckingFotaFw:
				if (cmdKey.equals(TorvinoCommand.CommandKey.BFirm) && cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					// The bridge version's configuration selects which bundled firmware version
					// applies; if none does, the no-update text is shown and no site read follows.
					FwVersion bridgeFwVer = new FwVersion(cmd.Vals.get(0).get("Ver").toString());
					fotaVersion = FotaHelper.getFotaFwVersion(bridgeFwVer.getConfiguration(), getActivity().getApplicationContext());
					if (fotaVersion != null)
					{
						// Get all site fw versions and look for versions we need to update
						state = FotaState.CheckingSiteFw;
						// The same firmware read is sent with the true flag, like the site-wide
						// hardware read and site reset; its reply is handled in CheckingSiteFw,
						// which walks every command and its ids.
						TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.BFirm)), true);
					}
					else
						getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_not_available));
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state CheckingFotaFw");
					fotaFailed(R.string.fota_failed_could_not_reach_unit);
				}
				break;
				
			// No command key is checked here, so whatever reply arrives next is taken as the site
			// firmware answer.
			case CheckingSiteFw:
				outdatedIds.clear();
				
				// Clearing every version first means a luminaire that does not answer ends with no
				// firmware version rather than a stale one.
				for (Luminaires l: DataHandler.getSelectedSite().getLuminaires()) 
					l.setFwVer(null);
				
				for (TorvinoCommand.Command c : pkt.Cmds)
					if (TorvinoCommand.CommandKey.valueOf(c.Cmd).equals(TorvinoCommand.CommandKey.BFirm) && c.Rsp.equalsIgnoreCase("Ok")) 
					{
						FwVersion fwVer = new FwVersion(c.Vals.get(0).get("Ver").toString());
						// An older unit is marked outdated; an up-to-date one has its version
						// posted to the server when the site already records a FOTA version.
						if (fotaVersion.isNewerThan(fwVer))
							outdatedIds.addAll(c.Ids);
						else if (DataHandler.getSelectedSite().getFotaFwVer() != null)
						{
							for (int id : c.Ids)
							{
								Luminaires l = DataHandler.getLuminaire(id);
								if (l != null)
									saveSwVersion(DataHandler.getSelectedSite().getId(), l.getId(), fwVer.toString(), DataHandler.getLogin().getId());								
							}
						}
						// Every known id in an Ok command gets its version stored, whether
						// outdated or not.
						for (int id : c.Ids)
						{
							Luminaires l = DataHandler.getLuminaire(id);
							if (l != null)
								l.setFwVer(fwVer);
						}
					}
				
				// The packet status covers the whole site read, not single units.
				allUnitsResponded = pkt.SM.equalsIgnoreCase("Ok");
				state = FotaState.CheckingSiteHw;
				TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.BHard)), true);
				break;
				
			case CheckingSiteHw:
				if (cmdKey.equals(TorvinoCommand.CommandKey.BHard))
				{
					for (TorvinoCommand.Command c: pkt.Cmds)
					{
						if (TorvinoCommand.CommandKey.valueOf(c.Cmd).equals(TorvinoCommand.CommandKey.BHard) && c.Rsp.equalsIgnoreCase("Ok"))
						{
							try
							{
								// Hardware is the third and fourth dash-separated fields of the
								// version text, so "A-B-C-D-E" gives "C-D"; a version with fewer
								// fields throws and that command is skipped.
								String hwVersion = c.Vals.get(0).get("Ver").toString().split("-")[2] + "-" + c.Vals.get(0).get("Ver").toString().split("-")[3];
								for (int id: c.Ids)
								{
									Luminaires l = DataHandler.getLuminaire(id);
									if (l!=null)
										l.setHwVer(hwVersion);
								}
							}
							catch (IndexOutOfBoundsException ex) {}
						}
					}			
					
					state = FotaState.Idle;
					
					// The status button appears after every completed check, whatever the result.
					getView(R.id.button_status).setVisibility(View.VISIBLE);
    				setClickable(getView(R.id.button_status), true);		
					
					if (outdatedIds.size() > 0)
					{
						// Counts changes of hardware between consecutive outdated units and keeps
						// the last one seen: X, X, Y gives Y with 2; X, Y, X gives X with 3. More
						// than one triggers the several-revisions note.
						String hwToUpdate = " ";
						int revisions = 0;
						for (int id: outdatedIds)
						{
							Luminaires l = DataHandler.getLuminaire(id);
							if (l != null && l.getHwVer() != null && !l.getHwVer().equalsIgnoreCase(hwToUpdate))
							{
								hwToUpdate = l.getHwVer();
								revisions += 1;
							}
						}
						
						// -1 means no bundled file matches this version and hardware pair.
						int fotaFileId = FotaHelper.getFotaFile(fotaVersion, hwToUpdate);
						if (fotaFileId != -1)
						{
							fotaFile = new FotaFile(getActivity().getApplicationContext(), fotaFileId);
							getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_new_fw, fotaFile.getFwVer(), hwToUpdate));
							if (revisions > 1)
								getTextView(R.id.fotaNewFwTextView).append("\n\n" + getString(R.string.fota_several_hw_revisions));

							getView(R.id.button_start_update).setVisibility(View.VISIBLE);
			    			setClickable(getView(R.id.button_start_update), true);
						}
						else
							getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_not_available));
						
						// When the site's stored FOTA firmware equals the version just found,
						// units with the stored hardware count as mid-update: the text says so,
						// the start button becomes restart, and their progress is read for those
						// ids only.
						if (DataHandler.getSelectedSite().getFotaFwVer() != null && DataHandler.getSelectedSite().getFotaHwVer() != null && fotaVersion.toString().equalsIgnoreCase(DataHandler.getSelectedSite().getFotaFwVer()))
						{
							updatingIds.clear();
							for (int id: outdatedIds)
							{
								Luminaires l = DataHandler.getLuminaire(id);
								if (l != null && l.getHwVer() != null && l.getHwVer().equalsIgnoreCase(DataHandler.getSelectedSite().getFotaHwVer()))
									updatingIds.add(id);
							}
							
							if (updatingIds.size() > 0)
							{
								getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_in_progress));
								((Button)getView(R.id.button_start_update)).setText(getString(R.string.fota_restart));
								
								state = FotaState.CheckingFotaPercent;
								TorvinoCommand.Command percentCmd = TorvinoCommand.read(TorvinoCommand.CommandKey.FOP);
								percentCmd.Ids = updatingIds;
								TorvinoCommand.send(TorvinoCommand.packet(percentCmd));
							}
						}
					}
					else if (allUnitsResponded)
						getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_site_up_to_date));
					else
						getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_some_luminaires_did_not_respond));
				}
				break;
				
			case CheckingFotaPercent:
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOP))
				{
					for (TorvinoCommand.Command c : pkt.Cmds)
						if (TorvinoCommand.CommandKey.valueOf(c.Cmd).equals(TorvinoCommand.CommandKey.FOP) && c.Rsp.equalsIgnoreCase("Ok"))
						{
							// Progress arrives as text parsed through Double and truncated, so
							// "42.7" becomes 42; each luminaire in the command gets that value.
							int percent = Double.valueOf(c.Vals.get(0).get("Perc").toString()).intValue();
							for (int id : c.Ids)
							{
								Luminaires l = DataHandler.getLuminaire(id);
								if (l != null)
									l.setFotaPercent(percent);
							}
						}
					state = FotaState.Idle;
				}
				break;
				
			case ResettingDongle:
				// "Illegal op" is accepted along with Ok, so the flow continues to the site reset
				// either way.
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOR) && (cmd.Rsp.equalsIgnoreCase("Ok") || cmd.Rsp.equalsIgnoreCase("Illegal op")))
				{
					fota_reset_site(false);
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state ResettingDongle");
					fotaFailed(R.string.fota_failed_could_not_reach_dongle);
				}
				break;
				
			case ResettingSite:
				// Success needs the reset key and no timeout anywhere in the packet. A timeout
				// reply retries the reset; any other reply is ignored and the step keeps waiting.
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOR) && !pkt.containsTimeout())
				{
					retries = MAX_RETRY_COUNT;
					fota_dongle_upload_start();
				}
				else if (cmd.Rsp.equalsIgnoreCase("Timeout"))
				{
					getTextView(R.id.fota_info_textView).append(" " + getString(R.string.general_timeout));
					if (--retries > 0)
						fota_reset_site(true);
					else
					{
						TimberLog.addMessage("FOTA: failed in state ResettingSite");
						fotaFailed(R.string.fota_failed_could_not_reach_site);
					}
				}
				break;
				
			case DongleUploadStart:
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOU))
				{
					if (cmd.Rsp.equalsIgnoreCase("Ok"))
					{
						state = FotaState.UploadingToDongle;
						getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_sending_data_to_dongle));
						// At the start a false return means the file could not be read, unlike
						// during the transfer where it marks the end.
						if (!FotaHelper.fota_send_chunk(fotaFile, 0))
						{
							TimberLog.addMessage("FOTA: failed in state DongleUploadStart. Could not read FOTA file");
							fotaFailed(R.string.fota_failed_could_not_read_fota_file);
						}
					}
					else
					{
						TimberLog.addMessage("FOTA: failed in state DongleUploadStart");
						fotaFailed(R.string.fota_failed_could_not_reach_dongle);
					}
				}
				break;
				
			case UploadingToDongle:
				// Each Ok acknowledges one chunk. Example: status 51200 of 204800 bytes gives
				// 51200*100/204800 = 25%. The multiply comes before the divide so integer division
				// does not round to 0.
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOSCAD) && cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					index = fotaFile.getStatus();
					int percent = index*100/fotaFile.getFotaBytes();
					updateProgressBar(dongleProgressBar, R.string.fota_dongle_progress, R.id.fota_dongle_progress_textview, percent);
					
					// No further chunk means the whole file is on the dongle; the bar is forced to
					// 100 before asking the dongle for its transfer state.
					if (!FotaHelper.fota_send_chunk(fotaFile, index))
					{
						updateProgressBar(dongleProgressBar, R.string.fota_dongle_progress, R.id.fota_dongle_progress_textview, 100);
						fota_check_dongle_state();
					}					
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state UploadingToDongle");
					fotaFailed(R.string.fota_failed_sending_data_failed);
				}
				break;
				
			case CheckingDongleState:
				if (cmdKey.equals(TorvinoCommand.CommandKey.FOS) && cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					// Only a state equal to the final transfer state's ordinal lets the file go on
					// to the bridge; any other value fails as a validation failure.
					int dongleFotaState = Double.valueOf(cmd.Vals.get(0).get("State").toString()).intValue();
					if (dongleFotaState == FotaHelper.FotaTransferState.FOTA_FINAL.ordinal()) {
						fota_upload_to_bridge();
					} else {
						TimberLog.addMessage("FOTA: failed in state CheckingDongleState, state is " + dongleFotaState );
						fotaFailed(R.string.fota_failed_dongle_fota_file_validation_failed);
					}
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state CheckingDongleState");
					fotaFailed(R.string.fota_failed_could_not_reach_dongle);
				}
				break;
				
			case UploadingToBridge:
				// An Ok start reply launches the polling thread; Ok progress replies move the
				// bridge bar. Non-Ok progress replies are ignored; only a failed start ends the
				// flow.
				if (cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					if (cmdKey.equals(TorvinoCommand.CommandKey.FOU))
					{
						bridgeStatusCheckThread.start(); 
					}
					else if (cmdKey.equals(TorvinoCommand.CommandKey.FOP))
					{
						Object obj = cmd.Vals.get(0).get("Perc");
						int percent = Double.valueOf(obj.toString()).intValue();
						updateProgressBar(bridgeProgressBar, R.string.fota_bridge_progress, R.id.fota_bridge_progress_textview, percent);
						
						// Checking whether there are units in the site still to be updated or not
						if (percent == 100)
							if (DataHandler.getSelectedSite().getLuminaires().size() > 1)							
								fota_dist_start();
							else
								fota_bootload_bridge();
					}
				}
				else if (cmdKey.equals(TorvinoCommand.CommandKey.FOU))
				{
					TimberLog.addMessage("FOTA: failed in state UploadingToBridge");
					fotaFailed(R.string.fota_failed_could_not_reach_unit);
				}
				break;
				
			case SendingDistStart:
				// Distribution start is acknowledged with "Processing", not Ok; only then is the
				// FOTA status saved.
				if (cmdKey.equals(TorvinoCommand.CommandKey.FODS) && cmd.Rsp.equalsIgnoreCase("Processing"))
					saveFotaStatus();
				else
				{
					TimberLog.addMessage("FOTA: failed in state SendingDistStart");
					fotaFailed(R.string.fota_failed_could_not_reach_unit);						
				}
				break;
				
			case BootloadingBridge:
				// Bootloading is a chain of three Ok replies: bootload, then the fixed unlock
				// text, then activation with 5. After that the reconnect is sent only once
				// controlBootloadTimeMs has passed.
				if (cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					if (cmdKey.equals(TorvinoCommand.CommandKey.FOBL))
					{						
						TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.BLUl, "funkyduck")));
					}
					else if (cmdKey.equals(TorvinoCommand.CommandKey.BLUl))
					{
						TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.BLTAct, 5)));
					}
					else if (cmdKey.equals(TorvinoCommand.CommandKey.BLTAct))
					{						
						state = FotaState.VerifyingBridgeFw;
						DongleCommands.sendDelayed(controlBootloadTimeMs, DongleCommands.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDvCon, bridge.Ch, bridge.MAC, bridge.PanId)));
					}
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state BootloadingBridge");
					fotaFailed(R.string.fota_failed_could_not_reach_unit);					
				}
				break;
				
			case VerifyingBridgeFw:
				// A failed reconnect tries again through DongleCommands.connect until retries run
				// out; once connected, the bridge's firmware is read back and must equal the
				// file's version for the update to count as done.
				if (cmdKey.equals(TorvinoCommand.CommandKey.DDvCon))
				{
					if (cmd.Rsp.equalsIgnoreCase("Ok"))
					{
						retries = MAX_RETRY_COUNT;
						TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.BFirm)));			
					}
					else if (--retries > 0)
						DongleCommands.connect(bridge);
					else
					{
						TimberLog.addMessage("Can't connect to control after bootloading");
						fotaFailed(R.string.fota_failed_could_not_connect_after_update);												
					}
				}
				else if (cmdKey.equals(TorvinoCommand.CommandKey.BFirm) && cmd.Rsp.equalsIgnoreCase("Ok"))
				{
					FwVersion lumFwVersion = new FwVersion(cmd.Vals.get(0).get("Ver").toString());
					if (lumFwVersion.equals(fotaFile.getFwVer()))
						fota_done();						
					else
					{
						TimberLog.addMessage("Control FW version doesn't match Fota file version after update");
						fotaFailed(R.string.fota_failed);
					}
				}
				else
				{
					TimberLog.addMessage("FOTA: failed in state VerifyingBridgeFw");
					fotaFailed(R.string.fota_failed_could_not_reach_unit);
				}
				break;
		}		
	}
	
	/**
	 * Disables all three buttons, suppresses alerts, blocks going back, then resets the dongle,
	 * the first step of the update chain.
	 */
	private void fotaStart()
	{
		TimberLog.addMessage("FOTA: fotaStart()");
		getView(R.id.button_start_update).setEnabled(false);
		getView(R.id.button_status).setEnabled(false);
		getView(R.id.button_check).setEnabled(false);
		showAlerts = false;
		state = FotaState.ResettingDongle;
		TorvinoCommand.setOne();
		fota_reset_dongle();
		setBlockGoBack(true);
	}
	
	/**
	 * Common exit for every failure: back to Idle, back navigation and alerts restored, and the
	 * message's OK returns to the site screen.
	 */
	private void fotaFailed(int errorStringResourceId)
	{
		TimberLog.addMessage("FOTA: fotaFailed()");
		state = FotaState.Idle;
		setBlockGoBack(false);
		showAlerts = true;
		messageBoxWithGoBack(getString(errorStringResourceId));
	}
	
	// The upload start command is sent from a background thread
	private void fota_dongle_upload_start()
	{		
		// As in the other step methods, state is set on the calling thread before the send thread
		// starts, so the reply is matched to this step.
		state = FotaState.DongleUploadStart;
		TimberLog.addMessage("FOTA: fota_dongle_upload_start()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_starting_upload_to_dongle));
		dongleProgressBar.setVisibility(View.VISIBLE);
		getView(R.id.fota_dongle_progress_textview).setVisibility(View.VISIBLE);
		// Time left is counted from this transfer using the dongle estimate.
		currentTimer.restart(dongleTransferTimeEstimateSeconds);
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_upload_dongle_start_action();
			}
		};
		t.start();
	}

	private void fota_upload_dongle_start_action()
	{
		TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.FOU, 0)));
	}
	
	/**
	 * Entered once the last chunk is sent; the dongle's reply decides whether the bridge upload
	 * may start.
	 */
	private void fota_check_dongle_state()
	{
		state = FotaState.CheckingDongleState;
		TimberLog.addMessage("FOTA: fota_check_dongle_state()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_checking_dongle_state));
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_check_dongle_state_action();
			}
		};		
		t.start();
	}
	
	private void fota_check_dongle_state_action()
	{
		TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.read(TorvinoCommand.CommandKey.FOS)));		
	}
	
	/**
	 * Shows the bridge bar and restarts the timer with the bridge estimate before telling the
	 * bridge to take the file.
	 */
	private void fota_upload_to_bridge()
	{
		state = FotaState.UploadingToBridge;
		TimberLog.addMessage("FOTA: fota_upload_to_bridge()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_uploading_to_bridge_started));
		bridgeProgressBar.setVisibility(View.VISIBLE);
		getView(R.id.fota_bridge_progress_textview).setVisibility(View.VISIBLE);
		currentTimer.restart(bridgeTransferTimeEstimateSeconds);
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_upload_to_bridge_action();
			}
		};
		t.start();
	}
	
	private void fota_upload_to_bridge_action()
	{
		TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.FOU, 0)));
	}
	
	private void fota_dist_start()
	{
		state = FotaState.SendingDistStart;
		TimberLog.addMessage("FOTA: fota_dist_start()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_starting_firmware_distribution));
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_dist_start_action();
			}
		};		
		t.start();
	}
	
	private void fota_dist_start_action()
	{
		TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.FODS, 0)));
	}

	/**
	 * End of the multi-luminaire path, reached after saving the status whether or not the save
	 * succeeded; OK sets Done, restores alerts and back navigation, and returns to the site
	 * screen.
	 */
	private void fota_distributing()
	{
		TimberLog.addMessage("FOTA: fota_distributing()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed));
		String dialogMsg = getString(R.string.fota_distributing);
    	new AlertDialog.Builder(getActivity())
	    .setTitle(getText(R.string.fota_fota))
	    .setMessage(dialogMsg)
	    .setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	state = FotaState.Done;
	        	showAlerts = true;
	        	setBlockGoBack(false);        		
        		getFragmentManager().popBackStack(FrgSite.class.getSimpleName(), 0);
	        }            
	    }).create().show();
	}

	
	/**
	 * End of the single-luminaire path, reached only after the bridge reports the file's firmware
	 * version.
	 */
	private void fota_done()
	{
		TimberLog.addMessage("FOTA: fota_done()");
		String dialogMsg = getString(R.string.fota_done);
    	new AlertDialog.Builder(getActivity())
	    .setTitle(getText(R.string.fota_fota))
	    .setMessage(dialogMsg)
	    .setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	state = FotaState.Done;
	        	showAlerts = true;
	        	setBlockGoBack(false);        		
        		getFragmentManager().popBackStack(FrgSite.class.getSimpleName(), 0);
	        }            
	    }).create().show();
	}
	
	private void fota_reset_dongle()
	{
		state = FotaState.ResettingDongle;
		TimberLog.addMessage("FOTA: fota_reset_dongle()");
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_resetting_dongle));
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_reset_dongle_action();
			}
		};
		t.start();
	}
	
	private void fota_reset_dongle_action()
	{
		TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.FOR)));
	}
	
	/**
	 * Only the first attempt appends the step-completed marker; each attempt, retries included,
	 * appends a new resetting-site line.
	 */
	private void fota_reset_site(Boolean retry)
	{
		state = FotaState.ResettingSite;
		TimberLog.addMessage("FOTA: fota_reset_site()");
		if (!retry)
			getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed));
		getTextView(R.id.fota_info_textView).append("\n" + getString(R.string.fota_resetting_site));
		Thread t = new Thread() {
			@Override
			public void run() {
				fota_reset_site_action();
			}
		};
		t.start();
	}
	
	private void fota_reset_site_action()
	{
		TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.FOR)), true);
	}
		
	/**
	 * Unlike the other steps, the bootload command is sent on the calling thread.
	 */
	private void fota_bootload_bridge()
	{
		state = FotaState.BootloadingBridge;
		getTextView(R.id.fota_info_textView).append(getString(R.string.fota_step_completed) + "\n" + getString(R.string.fota_updating_bridge));
		TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.FOBL, true)));
	}
	
	/**
	 * The file's firmware and hardware are written to the site before posting, which is what lets
	 * a later check recognise a running update. On a server error, yes posts again and no goes on
	 * to the distributing dialog without saving.
	 */
	private void saveFotaStatus()
	{
		showAlert(getString(R.string.saving));
		final Site selectedSite = DataHandler.getSelectedSite();
		
		selectedSite.setFotaFwVer(fotaFile.getFwVer().toString());
		selectedSite.setFotaHwVer(fotaFile.getHwVer());
		
		SiteFotaParser parser = new SiteFotaParser();
		
		DataFetcher.SiteFotaPost(new SiteFotaPostRequestParams(selectedSite.getId(), selectedSite.getFotaFwVer(), selectedSite.getFotaHwVer(), DataHandler.getLogin().getId()), 
				parser, 
				DataHandler.getDataController(), 
				new FetcherDelegate<SiteFotaParser>(parser) {
			@Override
			protected void onResponse(SiteFotaParser parser) {
				hideAlert();
				
				fota_distributing();
				showToast(R.string.fota_status_saved);
			}

			@Override
			protected void onError(int error, String errorStr) {
				hideAlert();
				
				new AlertDialog.Builder(getActivity()).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveFotaStatus();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fota_distributing();
					}
				}).setMessage(R.string.fota_status_saving_failed).setCancelable(false).create().show();
			}
		});
	}
	
	/**
	 * Check starts the read chain at CheckingFotaFw with a firmware read of the connected unit;
	 * start asks for confirmation when units already appear mid-update; status opens the status
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.button_check:
			state = FotaState.CheckingFotaFw;
			getTextView(R.id.fotaNewFwTextView).setText(getString(R.string.fota_checking_updates));
			TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.read(TorvinoCommand.CommandKey.BFirm)));
			break;
			
		case R.id.button_start_update:
			if (updatingIds.size() > 0)
			{
				new AlertDialog.Builder(getActivity()).setMessage(getText(R.string.fota_already_in_progress)).setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						proposeFota();
					}
				}).setNegativeButton(getText(R.string.no), null).create().show();
			}
			else
				proposeFota();			
			break;
			
		case R.id.button_status:
			addFragment(new FrgFotaStatus());
			break;
		}		
	}

	private void proposeFota()
	{
		new AlertDialog.Builder(getActivity())
			.setTitle(getText(R.string.fota_fw_update_available))
			.setMessage(getText(R.string.fota_initiate_firmware_upload))
			.setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					fotaStart();
				}
			}).setNegativeButton(getText(R.string.general_cancel), null).create().show();
	}

	/**
	 * A command timeout from the dongle service ends the flow whatever the current step; other
	 * actions are ignored.
	 */
	public void update(int action) {
		switch (action) {
		case DongleService.COMMAND_TIMEOUT:
			TimberLog.addMessage("FOTA: failed due to response timeout from dongle");
			fotaFailed(R.string.fota_failed_dongle_timeout);
			break;
		default:
			break;
		}
		
	}
	
	public boolean showAlerts()
	{
		return showAlerts;
	}
	
	/**
	 * Both callbacks are empty, so the posted version's result has no effect on the flow.
	 */
	private void saveSwVersion(String siteId, String luminaireId, String swVer, String loginId)
	{
		LuminairePostParser parser = new LuminairePostParser();	
		DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(siteId, luminaireId, swVer, loginId, true), parser, DataHandler.getDataController(), new FetcherDelegate<LuminairePostParser>(parser) {
			@Override
			protected void onResponse(LuminairePostParser parser) {
				
			}

			@Override
			protected void onError(int erroCode, String errorString) {				
			}
		});
	}
	
/**
 * Steps of the check and update flows; Idle is the resting value after a check or failure and Done
 * is set when a finished update's dialog is acknowledged.
 */
private enum FotaState {
		
		SettingDongleTimeout,
		CheckingFotaFw,
		CheckingSiteFw,
		CheckingSiteHw,
		CheckingFotaPercent,
		Idle,
		ResettingDongle,
		ResettingSite,
		DongleUploadStart,
		UploadingToDongle,
		CheckingDongleState,
		UploadingToBridge,
		BootloadingBridge,
		VerifyingBridgeFw,
		SendingDistStart,
		Done
	}
}
