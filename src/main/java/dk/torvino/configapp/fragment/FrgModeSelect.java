/*
 * Home screen after login: it shows the signed-in user and lets the user take the Bluetooth dongle
 * path or sign out. The static CONNECTED_TO_DONGLE flag is raised by FrgProjectSelect when that
 * screen starts and is consumed in onStart here. As a result, returning to this screen after
 * project selection calls connectTo(null) on the command service once.
 */
package dk.torvino.configapp.fragment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.R;

public class FrgModeSelect extends SCFragment {
    String modeSelected;
    ProgressDialog progressDialog;

    /**
     * Shared across fragments; true means a project screen has started since the last time this
     * screen started.
     */
    public static boolean CONNECTED_TO_DONGLE = false;

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getManualTag() {
        return "vblbkicv08b0";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setClickable(getView(R.id.mode_select_dongle_btn), true);
        setClickable(getView(R.id.mode_select_network_btn), true);
        setClickable(getView(R.id.mode_select_ok_btn), true);

        tryText(R.id.mode_select_signed_text, getString(R.string.mode_select_signed_in_as) + " " + DataHandler.getLogin().getUsername());
        setClickable(getView(R.id.mode_select_signout), true);

        tryText(R.id.mode_app_version, getString(R.string.mode_select_app_version) + " 1.53");


        if ("fagerhult".equalsIgnoreCase("torvino")) {
            getView(R.id.menu_icon).setVisibility(View.VISIBLE);
            setClickable(getView(R.id.menu_icon), true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the call, so connectTo(null) runs once per return.
        if (TorvinoCommand.getService() != null && CONNECTED_TO_DONGLE) {
            CONNECTED_TO_DONGLE = false;
            TorvinoCommand.getService().connectTo(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_icon:
                if ("fagerhult".equalsIgnoreCase("torvino")) {
                    ((MainActivity) getActivity()).openDrawer();
                    showToast(R.string.mode_select_side_menu_hint, Toast.LENGTH_LONG);
                }
                break;
            case R.id.mode_select_dongle_btn:
                // Without a command service, a Bluetooth adapter or an enabled adapter, the system
                // enable request is launched with MainActivity's request code for the activity to
                // handle. Otherwise the device chooser is pushed.
                if (TorvinoCommand.getService() == null || BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled())
                    getActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), MainActivity.REQUEST_ENABLE_BT_AND_SCAN);
                else
                    addFragment(new FrgChooseDevice());
                break;
            case R.id.mode_select_signout:
                // Removing the saved key stops FrgLogin from signing in again automatically, and
                // setting the data to null drops the downloaded data before the login screen
                // returns.
                getActivity().getSharedPreferences("SENECOCONFIG", Context.MODE_PRIVATE).edit().remove("LOGIN").commit();
                DataHandler.setData(null);
                setFragment(new FrgLogin());
                break;
            case R.id.mode_select_ok_btn:
                if (modeSelected != null) {
                    if (modeSelected.equals(getString(R.string.mode_select_dongle)))
                        addFragment(new FrgSiteSelect());
                    else if (modeSelected.equals(getString(R.string.mode_select_network))) {
                        addFragment(new FrgSiteSelect());
                    }
                }
                break;
        }
    }

    /**
     * Sets the text only if the layout contains that view, so a layout without it causes no error.
     */
    void tryText(int id, String text) {
        if (getView(id) != null)
            getTextView(id).setText(text);
    }

    void tryImage(int id, int image) {
        if (getView(id) != null)
            getImageView(id).setImageResource(image);
    }
}
