/*
 * Lists Bluetooth devices found by the dongle service and connects to the one tapped. Once
 * connected, it reads the dongle's firmware, hardware and battery level to choose the next screen.
 * Service events arrive through update and command replies through callback. The firmware and
 * hardware replies both call checkForUpdate, which acts only once both versions are known.
 * Depending on whether firmware updates are supported and a newer bundled file exists, the user is
 * offered a dongle update or sent to project selection. The back stack is reset so that mode
 * selection sits beneath the new screen.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DongleRepresentation;
import dk.torvino.configapp.R;
import dk.torvino.configapp.fota.FotaFile;
import dk.torvino.configapp.fota.FotaHelper;
import dk.torvino.service.DongleService;

import velrolor.helpers.Helpers;
import velrolor.views.IDAdapter;

public class FrgChooseDevice extends SCFragment {
    ListView listView;
    /**
     * Built on the list returned by getScannedDevices; DEVICES_CHANGED only asks it to redraw.
     */
    IDAdapter<BluetoothDevice> adapter;
    /**
     * Stays false until a device is tapped, and showAlerts returns it.
     */
    boolean click = false;

    @Override
    protected String getTitle() {
        return getString(R.string.SelectDongle);
    }

    @Override
    public String getManualTag() {
        return "474yz1qmr5sb";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView)getView(R.id.device_list);
        listView.setAdapter(adapter = new IDAdapter<BluetoothDevice>(getActivity(), R.layout.listitem_device, TorvinoCommand.getService().getScannedDevices(), false) {
            @Override
            public View getView(View v, BluetoothDevice e) {
                // Each row shows the device name, then " - ", then its address.
                Helpers.setText(v, R.id.siteitem_name_text, DongleService.getName(e) + " - " + e.getAddress());
                return v;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice btd = (BluetoothDevice)parent.getItemAtPosition(position);
                // Set before connecting, so showAlerts is already true when the connection events
                // arrive.
                click = true;
                TorvinoCommand.getService().connectTo(btd);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().startService(new Intent(getActivity(), DongleService.class));
    }

    @Override
    public void update(int action) {
        switch(action)
        {
            case DongleService.DEVICES_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case DongleService.CONNECTED: // query dongle firmware, hardware and battery
                // A fresh representation for each connection, so versions from an earlier dongle
                // cannot satisfy checkForUpdate.
                connectedDongle = new DongleRepresentation();
                // One dongle packet carries all three reads and is sent 100 ms after the connect
                // event.
                TorvinoCommand.sendDelayed(100, TorvinoCommand.donglePacket(TorvinoCommand.read(TorvinoCommand.CommandKey.BFirm),TorvinoCommand.read(TorvinoCommand.CommandKey.BHard), TorvinoCommand.read(TorvinoCommand.CommandKey.DBtPr)));
                break;

            case DongleService.COMMAND_TIMEOUT: // release the connection
                if(TorvinoCommand.getService() != null) {
                    // Connecting to null drops the current connection after a command times out.
                    TorvinoCommand.getService().connectTo(null);
                }
                break;
        }
    }

    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {
        // The firmware version comes from the "Ver" field of the first value set and also goes
        // into the service notification.
        if(key.equals(TorvinoCommand.CommandKey.BFirm) && command.Rsp.equalsIgnoreCase("Ok")) {
            String fwVer = command.Vals.get(0).get("Ver").toString();
            connectedDongle.setFwVer(fwVer);
            TorvinoCommand.getService().setNotificationVisible(true, fwVer, getString(R.string.notification_connected_to));
            checkForUpdate();
        }
        else if(key.equals(TorvinoCommand.CommandKey.BHard) && command.Rsp.equalsIgnoreCase("Ok")) {
            // The first dash-separated part is dropped and the rest rejoined, so "AB-12-3" becomes
            // "12-3", and a value without a dash becomes "".
            String[] hwVer = command.Vals.get(0).get("Ver").toString().split("-");
            StringBuilder builder = new StringBuilder();
            for(int i = 1; i < hwVer.length; i++)
            {
                if(builder.length() > 0) { builder.append("-"); }
                builder.append(hwVer[i]);
            }
            connectedDongle.setHwVer(builder.toString());
            checkForUpdate();
        }
        else if(key.equals(TorvinoCommand.CommandKey.DBtPr) && command.Rsp.equalsIgnoreCase("Ok")) {
            // Parsed as a double and truncated, so "87.9" becomes 87.
            int batteryPerc = Double.valueOf(command.Vals.get(0).get("Perc").toString()).intValue();

            connectedDongle.setBatteryPercent(batteryPerc);
            if(connectedDongle.isDischarged())
            {
                showToast(R.string.dongle_battery_low, Toast.LENGTH_LONG);
            }
        }
    }

    private void checkForUpdate() {
        // Whichever version reply arrives second triggers navigation. Until both are set, nothing
        // happens.
        if(connectedDongle.getHwVer() != null && connectedDongle.getFwVer() != null) {
            if (!FotaHelper.isFotaUpdateSupported(connectedDongle.getFwVer())) {
                goToFragment(new FrgProjectSelect());
            }
            else
            {
                int fotaFileId = FotaHelper.getFotaFile(connectedDongle.getFwVer(), connectedDongle.getHwVer());

                // -1 means no bundled file matches this firmware and hardware pair.
                if (fotaFileId != -1) {
                    FotaFile ff = new FotaFile(getActivity().getApplicationContext(), fotaFileId);
                    // An update is offered only when the bundled file is newer. Every other path
                    // goes straight to project selection.
                    if (ff.isFwNewer(connectedDongle.getFwVer())) {
                        new AlertDialog.Builder(getActivity()).setTitle(getText(R.string.fota_fota))
                                .setMessage(R.string.fota_dongle_update_available)
                                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goToFragment(new FrgFotaDongle());
                                    }
                                })
                                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goToFragment(new FrgProjectSelect());
                                    }
                                })
                                .create().show();
                    }
                    else {
                        goToFragment(new FrgProjectSelect());
                    }
                }
                else
                {
                    goToFragment(new FrgProjectSelect());
                }
            }
        }
    }

    private void goToFragment(Fragment fragment)
    {
        FragmentManager frgManager = getFragmentManager();
        // Clean out history before adding new fragment
        frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        frgManager.beginTransaction().replace(R.id.main_fragment_view, new FrgModeSelect()).commit();
        frgManager.beginTransaction().replace(R.id.main_fragment_view, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean showAlerts() {
        return click;
    }
}
