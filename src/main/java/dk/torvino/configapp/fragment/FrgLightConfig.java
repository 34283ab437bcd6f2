/*
 * Shows lighting presets from the downloaded data as tiles, sends a chosen preset to the connected
 * fixture as a series of write commands, and reports the combined outcome. onActivityCreated
 * builds one tile per preset. Tapping a tile opens a dialog whose message comes from
 * settingsPreview, and its send button calls sendPreset. sendPreset resets the transactions map
 * and queues one write per preset setting plus a final MCool write, keying each by command with a
 * null result. Replies arrive in callback, which fills in those results while the predefined tab
 * is active and shows success or the error dialog once every entry is filled; mShowManual, toggled
 * by the two tab buttons, decides which branch of callback runs.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.commands.TorvinoCommand.Command;
import dk.torvino.commands.TorvinoCommand.CommandKey;
import dk.torvino.commands.TorvinoCommand.Packet;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;

import velrolor.views.FlowLayout;
import velrolor.views.IDNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.data.Preset;
import json.data.PresetSetting;
import json.data.Setting;

public class FrgLightConfig extends FrgManualConfig {
    /**
     * True while the manual tab is active. The screen starts on the manual tab, and this flag also
     * selects which kind of reply handling callback applies.
     */
    boolean mShowManual = true;
    FlowLayout flowLayout;
    /**
     * One entry per command sent by sendPreset, keyed by command. The value stays null until
     * callback records the reply status, so a null value means that reply is still outstanding.
     * Two preset settings naming the same command share one entry.
     */
    HashMap<CommandKey, String> transactions = new HashMap<>();

    @Override
    protected String getTitle() {
        return getString(R.string.light_config);
    }

    @Override
    public String getManualTag() {
        return "qi3gbuuuexrv";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        flowLayout = (FlowLayout) getView(R.id.light_config_flow);

        // Without downloaded data or presets no tiles are added, and the predefined panel stays
        // empty.
        if (DataHandler.getData() != null && DataHandler.getData().getPreset() != null)
            for (final Preset preset : DataHandler.getData().getPreset()) {
                View v = View.inflate(getActivity(), R.layout.item_predefined, null);
                getTextView(v, R.id.item_predefined_name).setText(preset.getName());
                IDNetworkImageView image = (IDNetworkImageView) v.findViewById(R.id.item_predefined_img);
                image.setDefaultImageResId(R.drawable.icon_custom_black);
                // A preset with no unselected icon gets an empty URL, so the default black custom
                // icon set just above is shown instead.
                image.setImageUrl(preset.getIconUnseleted() != null ? preset.getIconUnseleted() : "", DataHandler.getVolleyInstance(getActivity()).getImageLoader());
                // The preset is stored on the tile, and the click handler reads it back from the
                // clicked view.
                v.setTag(preset);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Preset p = (Preset) v.getTag();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(p.getName())
                                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendPreset(p);
                                    }
                                })
                                .setNegativeButton(getString(R.string.general_cancel), null)
                                .setMessage(settingsPreview(p))
                                .create().show();

                    }
                });
                flowLayout.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }

        setClickable(getView(R.id.light_config_manual_btn), false);
        setClickable(getView(R.id.light_config_predefined_btn), false);


        // Applies the initial tab state once the views exist; with mShowManual true the predefined
        // panel starts invisible.
        setTabs();
    }


    /**
     * Redraws both tab backgrounds from mShowManual and shows the predefined panel only when the
     * flag is false. INVISIBLE rather than GONE keeps the panel's layout space.
     */
    void setTabs() {
        getView(R.id.light_config_manual_btn).setBackgroundResource(mShowManual ? R.drawable.tab_selected : R.drawable.tab_unselected);
        getView(R.id.light_config_predefined_btn).setBackgroundResource(!mShowManual ? R.drawable.tab_selected : R.drawable.tab_unselected);

        getView(R.id.light_config_predefined).setVisibility(mShowManual ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; the two tab buttons only flip mShowManual and
        // redraw.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.light_config_manual_btn:
                mShowManual = true;
                setTabs();
                break;
            case R.id.light_config_predefined_btn:
                mShowManual = false;
                setTabs();
                break;
        }
    }

    @Override
    public void callback(CommandKey key, Command command, Packet packet) {
        // Manual mode reacts only to the LIndiR and LIndi keys; every other reply goes straight on
        // to the superclass.
        if (mShowManual) {
            switch (key) {
                case LIndiR:
                    // An Ok status on LIndiR finishes the step. Otherwise, if the command itself
                    // was not acknowledged, a LIndi write of 5 is sent, and its reply is handled
                    // by the LIndi case below.
                    if (packet.SM.equalsIgnoreCase("Ok")) {
                        showToast(R.string.completed, Toast.LENGTH_LONG);
                    } else if (!command.Rsp.equalsIgnoreCase("Ok")) {
                        TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(CommandKey.LIndi, 5)));
                    }
                    break;
                case LIndi:
                    if (packet.SM.equalsIgnoreCase("Ok")) {
                        showToast(R.string.completed, Toast.LENGTH_LONG);
                    } else {
                        showToast(R.string.comm_error, Toast.LENGTH_LONG);
                    }
                    break;
            }
        } else {
            // Preset mode counts only set replies for commands that sendPreset registered, so
            // other traffic leaves the map untouched.
            if (command.Op.equalsIgnoreCase("set") && transactions.containsKey(key)) {
                // A reply is recorded when its status is Ok or its ticket is RetryPreset. In the
                // second case the stored status can be something other than Ok, which later marks
                // the batch as failed. Any other reply leaves the entry null, so the batch is not
                // judged.
                if (packet.SM.equalsIgnoreCase("Ok") || packet.Tck.equalsIgnoreCase("RetryPreset"))
                    transactions.put(key, packet.SM);
                // Judges the batch only once no entry is null, and only on a packet that carries a
                // single command or whose command was not acknowledged. For example, MInt and
                // MCool both recorded as Ok give the completed toast; either one recorded with a
                // non-Ok status gives the error dialog.
                if (!transactions.containsValue(null) && (packet.Cmds.size() == 1 || !command.Rsp.equalsIgnoreCase("Ok"))) {
                    boolean success = true;
                    for (String rsp : transactions.values()) {
                        if (!"Ok".equalsIgnoreCase(rsp)) {
                            success = false;
                            break;
                        }
                    }
                    if (success)
                        showToast(R.string.completed, Toast.LENGTH_LONG);
                    else {
                        showErrorDialog();
                    }
                }
            }
        }

        // The superclass also receives every reply, after this class has handled it.
        super.callback(key, command, packet);
    }

    /**
     * Returns the value of the first preset setting whose setting definition is named exactly like
     * the key's enum name. It returns null when nothing matches or when DataHandler knows no
     * setting for the id.
     */
    private String getSettingValue(CommandKey key, Preset p) {
        for (PresetSetting presetSetting : p.getPresetSetting()) {
            Setting setting = DataHandler.getSetting(presetSetting.getSettingId());
            if (setting != null && setting.getName().equals(key.toString())) {
                return presetSetting.getValue();
            }
        }
        return null;
    }

    /**
     * Builds the dialog text. The first line says whether all devices are selected, followed by
     * one line for each listed key that the preset defines, in the fixed order below. Keys the
     * preset lacks are skipped; if none are present, a placeholder line in angle brackets is
     * appended instead.
     */
    private String settingsPreview(Preset p) {
        List<CommandKey> keys = new ArrayList<>();
        keys.add(CommandKey.LInt);
        keys.add(CommandKey.MEn);
        keys.add(CommandKey.MInt);
        keys.add(CommandKey.MTim);
        keys.add(CommandKey.LDimU);
        keys.add(CommandKey.LDimD);
        keys.add(CommandKey.MRan);
        String settingText = "";
        String returnText = getString(R.string.light_config_all_selected) + " : " + (TorvinoCommand.isAllSelected() ? getString(R.string.yes) : getString(R.string.no));
        for (CommandKey key : keys) {
            String value = getSettingValue(key, p);
            if (value != null) {
                Boolean enabled;
                switch (key) {
                    case LInt:
                        settingText += "\n" + getString(R.string.Intensity) + " : " + value + "%";
                        break;
                    case MEn:
                        enabled = Boolean.parseBoolean(value);
                        settingText += "\n" + getString(R.string.Enable_Sensor) + " : " + (enabled ? getString(R.string.yes) : getString(R.string.no));
                        break;
                    case MInt:
                        settingText += "\n" + getString(R.string.Motion_Intensity) + " : " + value + "%";
                        break;
                    case MTim:
                        // The value is taken as seconds and split into minutes and seconds; for
                        // example, 125 shows as 2 min 5 sec.
                        settingText += "\n" + getString(R.string.Motion_Time) + " : " + String.format("%d min %d sec", Integer.parseInt(value) / 60, Integer.parseInt(value) % 60);
                        break;
                    case LDimU:
                        // The dim time is converted using the preset's LInt as the low intensity
                        // and MInt as the high intensity. A missing value makes getSettingValue
                        // return null, Integer.parseInt then throws NumberFormatException, and the
                        // fallback below prints the raw ms/% value.
                        Integer lowIntensity = null, highIntensity = null, msPercent = null;
                        try {
                            lowIntensity = Integer.parseInt(getSettingValue(CommandKey.LInt, p));
                            highIntensity = Integer.parseInt(getSettingValue(CommandKey.MInt, p));
                            msPercent = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            // missing or invalid values: the raw ms/% value is shown below
                        }

                        if (lowIntensity != null && highIntensity != null && msPercent != null)
                            settingText += "\n" + getString(R.string.Dim_Up) + " : " + msPercentToSeconds(msPercent, highIntensity, lowIntensity) + " sec";
                        else
                            settingText += "\n" + getString(R.string.Dim_Up) + " : " + value + " ms/%";
                        break;
                    case LDimD:
                        // These variables are declared in the LDimU case, but jumping straight to
                        // this case skips that initialisation, so they must be assigned again
                        // here.
                        lowIntensity = null;
                        highIntensity = null;
                        msPercent = null;
                        try {
                            lowIntensity = Integer.parseInt(getSettingValue(CommandKey.LInt, p));
                            highIntensity = Integer.parseInt(getSettingValue(CommandKey.MInt, p));
                            msPercent = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            // missing or invalid values: the raw ms/% value is shown below
                        }

                        if (lowIntensity != null && highIntensity != null && msPercent != null)
                            settingText += "\n" + getString(R.string.Dim_Down) + " : " + msPercentToSeconds(msPercent, highIntensity, lowIntensity) + " sec";
                        else
                            settingText += "\n" + getString(R.string.Dim_Down) + " : " + value + " ms/%";
                        break;
                    case MRan:
                        settingText += "\n" + getString(R.string.Motion_Range) + " : " + value;
                        break;
                }
            }
        }
        if (!settingText.isEmpty())
            returnText += settingText;
        else
            returnText += "\n<" + getString(R.string.light_config_no_preview_available) + ">";
        return returnText;
    }

    /**
     * Starts a new batch: it clears earlier results and errors, then sends one write per preset
     * setting in a Preset packet. Each value is parsed according to the setting's type (Bool, Int
     * or Float); any other type is sent as the raw string.
     */
    private void sendPreset(Preset p) {
        transactions.clear();
        clearErrors();

        for (PresetSetting presetSetting : p.getPresetSetting()) {
            Setting setting = DataHandler.getSetting(presetSetting.getSettingId());

            // The command is registered with a null result, which callback treats as a reply still
            // outstanding.
            transactions.put(CommandKey.valueOf(setting.getName()), null);
            if (setting.getSettingType().equalsIgnoreCase("Bool")) {
                TorvinoCommand.send(TorvinoCommand.packet("Preset", TorvinoCommand.write(CommandKey.valueOf(setting.getName()), Boolean.parseBoolean(presetSetting.getValue()))));
            } else if (setting.getSettingType().equalsIgnoreCase("Int")) {
                TorvinoCommand.send(TorvinoCommand.packet("Preset", TorvinoCommand.write(CommandKey.valueOf(setting.getName()), Integer.parseInt(presetSetting.getValue()))));
            } else if (setting.getSettingType().equalsIgnoreCase("Float")) {
                TorvinoCommand.send(TorvinoCommand.packet("Preset", TorvinoCommand.write(CommandKey.valueOf(setting.getName()), Float.parseFloat(presetSetting.getValue()))));
            } else
                TorvinoCommand.send(TorvinoCommand.packet("Preset", TorvinoCommand.write(CommandKey.valueOf(setting.getName()), presetSetting.getValue())));
        }


        // Every batch ends with an MCool write of 5. That write is tracked too, so the completed
        // toast also waits for its reply.
        TorvinoCommand.send(TorvinoCommand.packet("Preset", TorvinoCommand.write(CommandKey.MCool, 5)));
        transactions.put(CommandKey.MCool, null);
    }

}
