/*
 * Runs a firmware update of the connected dongle as a state machine driven by command replies. On
 * creation it picks a firmware file for the dongle's firmware and hardware versions and starts
 * only if that file is newer. Each reply in callback is checked against the key and response
 * expected in the current state, and anything else ends in fota_failed. The steps are: reset the
 * upload, set the chunk number to 0, send chunks until none remain, check that the transfer
 * reached its final state, request bootload, unlock and set the timeout, then after a delay read
 * the firmware version and compare it with the file's. Command timeouts arrive through update,
 * which retries only that last version read.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import dk.torvino.TimberLog;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.R;
import dk.torvino.configapp.fota.FotaFile;
import dk.torvino.configapp.fota.FotaHelper;
import dk.torvino.configapp.fota.FotaTimer;
import dk.torvino.service.DongleService;

public class FrgFotaDongle extends SCFragment {

    /**
     * The states are passed in this order; Idle is also where every failure ends.
     */
    private enum FotaState {
        Idle,
        ResettingDongle,
        DongleUploadStart,
        UploadingToDongle,
        CheckingDongleState,
        RestartingDongle,
        CheckingDongleFw,
        Done
    }

    FotaState state = FotaState.Idle;
    FotaFile fotaFile;
    ProgressBar dongleProgressBar;
    /**
     * 1200 seconds seeds FotaTimer for the time-left text. dongleBootloadTimeMs is 60000 ms, the
     * wait before the new firmware version is read.
     */
    final long dongleTransferTimeEstimateSeconds = 10*60*2;
    final int dongleBootloadTimeMs = 5*12*1000;
    FotaTimer fotaTimer = new FotaTimer(dongleTransferTimeEstimateSeconds);

    /**
     * Used only for the final version read, where it allows two resends after timeouts.
     */
    int retries = 3;

    @Override
    public String getManualTag() {
        return "gfixnd146b0d";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TimberLog.addMessage("DONGLE FOTA: FrgFotaDongle entered.");

        // -1 means no firmware file matches these versions.
        int fotaFileId = FotaHelper.getFotaFile(connectedDongle.getFwVer(), connectedDongle.getHwVer());

        if (fotaFileId != -1)
        {
            fotaFile = new FotaFile(getActivity().getApplicationContext( ), fotaFileId);

            // FW to be updated must be of higher version than the current FW
            if(fotaFile.isFwNewer(connectedDongle.getFwVer()))
            {
                // The progress bar is looked up only on this path, and the states that use it can
                // only be reached from here.
                state = FotaState.ResettingDongle;
                // We start by resetting dongle upload
                dongleProgressBar = (ProgressBar) getView(R.id.fota_dongle_progressBar);
                TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write (TorvinoCommand.CommandKey.FOR )));
            } else {
                fota_failed();
            }

        }
        else {
            fota_failed();
        }
    }

    @Override
    protected String getTitle() {
        return "Dongle Firmware Update";
    }

    @Override
    public void onStart( ) {
        super.onStart();
        FrgModeSelect.CONNECTED_TO_DONGLE = true;
    }

    @Override
    public void onResume() {
        super.onResume( );
        // Keeps the screen on while the update runs.
        getActivity( ).getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command cmd,
            TorvinoCommand.Packet pkt) {
        // Replies in Idle or Done fall to default and are ignored, so late replies after a failure
        // do nothing.
        switch(state)
        {
            case ResettingDongle: {
                // Reset request of receiver... if FOTA not in progress receiver responds with OK, otherwise Illegal operation
                if(key.equals(TorvinoCommand.CommandKey.FOR) && (cmd.Rsp.equalsIgnoreCase("Ok")||(cmd.Rsp.equalsIgnoreCase("Illegal op")))) {
                    // Explicitly setting FW chunk number starting at 0
                    state = FotaState.DongleUploadStart;
                    TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write (TorvinoCommand.CommandKey.FOU, 0)));
                }
                else {
                    fota_failed();
                }
                break;
            }
            case DongleUploadStart: {
                if(key.equals(TorvinoCommand.CommandKey.FOU) && cmd.Rsp.equalsIgnoreCase("Ok")) {
                    state = FotaState.UploadingToDongle;
                    // The first chunk is sent at once; false at this point means not even chunk 0
                    // could be sent.
                    if(!FotaHelper.fota_send_chunk(fotaFile, 0)) {
                        fota_failed();
                    }
                }
                else {
                    fota_failed();
                }
                break;
            }
            case UploadingToDongle: {
                // Wait for ok on FOTA chunk transfer
                if(key.equals(TorvinoCommand.CommandKey.FOSCAD) && cmd.Rsp.equalsIgnoreCase("Ok")) {
                    // Update latest successfully loaded section (0 if none)
                    int fota_chunk_number = fotaFile.getStatus();
                    // The percentage is the status from getStatus divided by getFotaBytes,
                    // multiplied first so integer division keeps precision. Example: 512 of 2048
                    // gives 25.
                    int percentage = 100*fota_chunk_number / fotaFile.getFotaBytes();
                    updateProgressBar(dongleProgressBar, R.string.fota_progress, R.id.fota_dongle_progress_textview, percentage);

                    // Sending specified chunk
                    if(!FotaHelper.fota_send_chunk(fotaFile, fota_chunk_number)) {
                        // Done with packets, go to 99%
                        updateProgressBar(dongleProgressBar, R.string.fota_progress, R.id.fota_dongle_progress_textview, 99);

                        state = FotaState.CheckingDongleState;
                        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.read (TorvinoCommand.CommandKey.FOS)));
                    }
                }
                else {
                    fota_failed();
                }
                break;
            }
            case CheckingDongleState:
                // When whole FW was sent correctly, FOTA state of receiver equals FOTA_FINAL
                if(key.equals(TorvinoCommand.CommandKey.FOS) && cmd.Rsp.equalsIgnoreCase("Ok")) {
                    Object descriptionObj = cmd.Vals.get(0).get("State");
                    // The state is parsed through Double so a decimal text such as "3.0" is
                    // accepted, then compared with the ordinal of FOTA_FINAL.
                    int dongleState = Double.valueOf(descriptionObj.toString()).intValue();
                    if(dongleState == FotaHelper.FotaTransferState.FOTA_FINAL.ordinal())
                    {
                        state = FotaState.RestartingDongle;
                        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write (TorvinoCommand.CommandKey.FOBL, true)));
                    }
                    else {
                        // Dongle did not upload the entire fw
                        fota_failed();
                    }
                }
                else {
                    fota_failed();
                }
                break;
            case RestartingDongle: {
                // Any reply that is not OK fails, whatever its key. An OK reply with an unexpected
                // key is ignored and the state stays.
                if (cmd.Rsp.equalsIgnoreCase("Ok")) {
                    // Sending restart request to bootloader now that FW has been loaded
                    if (key.equals(TorvinoCommand.CommandKey.FOBL)) {
                        // Unlock BT receiver bootloader
                        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.BLUl, "funkyduck")));
                    }
                    // Now we turn to BT receiver in bootload mode and ask if it is in bootload mode by setting its timeout
                    else if (key.equals(TorvinoCommand.CommandKey.BLUl)) {
                        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.BLTAct, 5)));
                    }
                    else if (key.equals(TorvinoCommand.CommandKey.BLTAct)) {
                        state = FotaState.CheckingDongleFw;
                        // The version read is delayed by dongleBootloadTimeMs so the dongle can
                        // finish booting before it is asked.
                        TorvinoCommand.sendDelayed(dongleBootloadTimeMs, TorvinoCommand.donglePacket(TorvinoCommand.read (TorvinoCommand.CommandKey.BFirm)));
                    }
                }
                else {
                    fota_failed();
                }
                break;
            }
            case CheckingDongleFw: {
                if (key.equals(TorvinoCommand.CommandKey.BFirm) && cmd.Rsp.equalsIgnoreCase("Ok")) {
                    String newFwVer = cmd.Vals.get(0).get("Ver").toString();
                    // The new version is stored on the dongle object before the comparison, so it
                    // is kept even when it does not match the file.
                    connectedDongle.setFwVer(newFwVer);
                    if (connectedDongle.getFwVer().equals(fotaFile.getFwVer())) {
                        updateProgressBar(dongleProgressBar, R.string.fota_progress, R.id.fota_dongle_progress_textview, 100);
                        fota_done();
                    } else {
                        fota_failed();
                    }
                } else {
                    fota_failed();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void update(int reason) {
        switch( reason )
        {
            case DongleService.COMMAND_TIMEOUT:
                // With retries at 3, the first and second timeouts resend the read (3 to 2, 2 to
                // 1), and the third fails (1 to 0). A timeout in any other state fails at once.
                if (state == FotaState.CheckingDongleFw && --retries > 0)
                {
                    TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.read (TorvinoCommand.CommandKey.BFirm)));
                }
                else
                {
                    TimberLog.addMessage("DONGLE FOTA: failed due to response timeout from dongle");
                    fota_failed();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds "label: N% (time left)". FotaTimer turns the percentage into seconds left, which are
     * split into minutes and seconds, with the singular or plural word chosen by the count.
     * Example: 150 seconds shows "2 minutes", 90 shows "1 minute", and 45 shows "45 seconds".
     */
    private void updateProgressBar( ProgressBar progressBar, int progress_text_id, int text_view_id, int percentage )
    {
        String progress_text = "";

        progressBar.setProgress(percentage);

        long secondsLeft = fotaTimer.update(percentage);
        long minutesLeft = secondsLeft/60;
        // This equals secondsLeft modulo 60, and it is shown only when less than a minute is left.
        long remainingSeconds = (secondsLeft-minutesLeft*60);


        progress_text = getString(progress_text_id) + ": " + percentage + "% (";

        // Zero seconds left shows the done text instead of a count.
        if( secondsLeft == 0 )
        {
            progress_text += getString(R.string.fota_timeleft_done) + ")";
        }
        else if (minutesLeft > 1)
        {
            progress_text += minutesLeft + " " + getString(R.string.fota_minutes) + " " + getString(R.string.fota_left) + ")";
        }
        else if (minutesLeft > 0 )
        {
            progress_text += minutesLeft + " " + getString(R.string.fota_minute) + " " + getString(R.string.fota_left) + ")";
        }
        else if (remainingSeconds > 1 )
        {
            progress_text += remainingSeconds + " " + getString(R.string.fota_seconds) + " " + getString(R.string.fota_left) + ")";
        }
        else
        {
            progress_text += remainingSeconds + " " + getString(R.string.fota_second) + " " + getString(R.string.fota_left) + ")";
        }

        getTextView( text_view_id).setText(progress_text);
    }


    private void fota_done() {
        TimberLog.addMessage("DONGLE FOTA: fota_done()");
        String message;
        message = getString(R.string.fota_dongle_done);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getText(R.string.fota_fota));
        adb.setMessage(message);
        adb.setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The state becomes Done only when the user confirms the dialog.
                state = FotaState.Done;
                getActivity().onBackPressed();
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    private void fota_failed() {
        TimberLog.addMessage("DONGLE FOTA: failed in state" + state.toString());
        // Moving to Idle makes callback ignore later replies, so one failure does not open further
        // dialogs from them.
        state = FotaState.Idle;
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(null);
        adb.setMessage(getString(R.string.fota_failed));
        adb.setPositiveButton(getText(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });
        adb.show();
    }

    @Override
    public boolean showAlerts() {
        return false;
    }

}
