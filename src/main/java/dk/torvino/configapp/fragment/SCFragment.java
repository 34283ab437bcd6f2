/*
 * Base class for the app's screens: it inflates a layout named after the subclass, fills the
 * activity's top bar and becomes the target for dongle command responses each time it starts.
 * Static fields hold state that all screens share: the connected dongle, the firmware version, the
 * progress dialog and its nesting count, and the button being pressed. When a command response
 * arrives, values that units confirmed are stored through DataHandler and posted to the server.
 * Failed sends are retransmitted under a retry ticket, and when a retry fails the user is asked
 * whether to go back to the site screen with the failed units marked. Helpers convert between a
 * dimming ramp rate in ms per percent and seconds.
 */
package dk.torvino.configapp.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dk.torvino.commands.DongleCommands;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.Config;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.DongleRepresentation;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;
import dk.torvino.configapp.fota.FwVersion;

import velrolor.helpers.Helpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;

import json.DataFetcher;
import json.Settings.SettingPostParser;
import json.Settings.SettingPostRequestParams;
import json.data.Luminaires;

/**
 * Subclasses supply the title (null hides the top bar) and a manual tag; they usually call
 * super.onStart before setting their own top-bar button.
 */
public abstract class SCFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, TorvinoCommand.TorvinoCallback {
    /************************
     * Static vars
     ************************/
    static SCFragment currentFragment;
    /**
     * Static fields are shared by every SCFragment instance, so a value set on one screen is seen
     * on the next.
     */
    static DongleRepresentation connectedDongle;

    static FwVersion fotaVersion;

    static boolean gatewaySelected = false;
    static boolean settingsFetched = false;

    /**
     * Tracks one press at a time: the pressed button's bounds in its parent's coordinates and
     * whether the press still counts as a click.
     */
    static Rect buttonRect;
    static boolean buttonPressed;

    static AlertDialog progressDialog;
    /**
     * Counts showAlert calls not yet matched by hideAlert; the dialog stays up until the count
     * reaches 0.
     */
    static int alertCnt = 0;
    static String recentlyAddedLuminaireMac;
    boolean blockGoBack = false;
    /************************
     * Non-static vars
     ************************/
    private final int[] signal = new int[]{R.drawable.signalbar_selected_active, R.drawable.signalbar_selected_passive, R.drawable.signalbar_unselected_active, R.drawable.signalbar_unselected_passive};

    /**
     * Unit ids not confirmed by a send; the same id can be added more than once, and
     * showErrorDialog removes duplicates.
     */
    ArrayList<Integer> failedIds = new ArrayList<>();
    int successCount = 0;
    int failCount = 0;

    /**
     * With these defaults the conversions assume a 60 percentage-point ramp.
     */
    final int HIGH_INTENSITY_DEFAULT = 80;
    final int LOW_INTENSITY_DEFAULT = 20;
    final int STATUS_UNKNOWN = 0;
    final int STATUS_SUCCESS = 1;
    final int STATUS_FAIL = 2;

    public void setBlockGoBack(boolean set) {
        this.blockGoBack = set;
    }

    public boolean getBlockGoBack() {
        return blockGoBack;
    }

    public static SCFragment currentFragment() {
        return currentFragment;
    }

    public static View getView(View v, int res) {
        return v.findViewById(res);
    }

    public static TextView getTextView(View v, int res) {
        return (TextView) v.findViewById(res);
    }

    public static ImageView getImageView(View v, int res) {
        return (ImageView) v.findViewById(res);
    }

    public static void toggleSwitch(View frg, boolean on) {
        // Each line looks up the "toggle" container again and restyles one of its parts; when the
        // switch is off, the offset view is removed from the layout (GONE).
        SCFragment.getView(getView(frg, R.id.toggle), R.id.toggle_bar).setBackgroundResource(on ? R.drawable.toggle_bar_enabled : R.drawable.toggle_bar_disabled);
        SCFragment.getView(getView(frg, R.id.toggle), R.id.toggle_btn).setBackgroundResource(on ? R.drawable.toggle_dot_enabled : R.drawable.toggle_dot_disabled);
        SCFragment.getView(getView(frg, R.id.toggle), R.id.toggle_offset).setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public abstract String getManualTag();

    abstract protected String getTitle();

    /**
     * @param object must be of type Integer, Float, Double, Boolean or String
     */
    public SCFragment addArg(String key, Object object) {
        // getArguments returns null unless setArguments was called, so a Bundle must be attached
        // first; types not listed (e.g. Long) throw, and returning this allows chained calls.
        if (object instanceof String)
            getArguments().putString(key, (String) object);
        else if (object instanceof Integer)
            getArguments().putInt(key, (Integer) object);
        else if (object instanceof Float)
            getArguments().putFloat(key, (Float) object);
        else if (object instanceof Double)
            getArguments().putDouble(key, (Double) object);
        else if (object instanceof Boolean)
            getArguments().putBoolean(key, (Boolean) object);
        else
            throw new IllegalArgumentException();
        return this;
    }

    // Derives the layout name from the fragment's class name
    protected int getLayoutResource() {

        // Splits before each capital letter, so "FrgValueAdjust" gives ["Frg", "Value",
        // "Adjust"] (no empty piece before the leading capital); starting at index 1 skips
        // "Frg", giving "frg_value_adjust".
        String[] r = getClass().getSimpleName().split("(?=\\p{Upper})");
        String name = "frg_";
        for (int c = 1; c < r.length; c++)
            name += r[c] + "_";
        // Drops the trailing "_" and lowercases; a name with no capital after "Frg" yields just
        // "frg".
        name = name.substring(0, name.length() - 1).toLowerCase();

        // getIdentifier returns 0 when no layout has this name.
        return getResources().getIdentifier(name, "layout", getActivity().getPackageName());
    }

    protected void setTopbarBtn(String buttonTitle, View.OnClickListener listener) {
        // The button belongs to the activity, so every screen shares it and each one overwrites
        // the previous text and listener.
        TextView topbarBtn = (TextView) getActivity().findViewById(R.id.topbar_btn);
        topbarBtn.setVisibility(View.VISIBLE);
        topbarBtn.setText(buttonTitle);
        topbarBtn.setOnClickListener(listener);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs this fragment's view to exist, which holds from onStart onward.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TextView) getActivity().findViewById(R.id.topbar_title)).setText(getTitle());
        // getTitle is called a second time; a null title hides the whole top bar.
        getActivity().findViewById(R.id.main_topbar).setVisibility(getTitle() == null ? View.GONE : View.VISIBLE);

        // Clears the previous screen's text and listener; setTopbarBtn still leaves the button
        // visible.
        setTopbarBtn(null, null);
        // The screen started last becomes the target for showAlert and for all TorvinoCommand
        // responses.
        currentFragment = this;

        TorvinoCommand.setCallback(this);

        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void addFragment(SCFragment newFrg) {
        // Counts as one hideAlert; the transaction is tagged with the class name, which is how
        // showErrorDialog finds FrgSite on the back stack.
        hideAlert();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right)
                .replace(R.id.main_fragment_view, newFrg)
                .addToBackStack(newFrg.getClass().getSimpleName())
                .commit();
    }

    public void setFragment(SCFragment newFrg) {
        hideAlert();

        FragmentManager frgManager = getFragmentManager();
        int count = frgManager.getBackStackEntryCount();
        // Each call queues one pop, so after count calls every entry is gone and the replacement
        // becomes the new root, not added to the back stack.
        for (int i = 0; i < count; i++)
            frgManager.popBackStack();

        frgManager.beginTransaction()
                .replace(R.id.main_fragment_view, newFrg)
                .commit();
    }

    public static void hideAlert() {
        // Clamped at 0 so extra calls cannot go negative. Example: two showAlert calls then one
        // hideAlert leave a count of 1 and the dialog stays open.
        if (--alertCnt <= 0) {
            alertCnt = 0;
            if (currentFragment != null && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public static void showAlert(String message) {
        // The count rises even when no fragment is current, though then no dialog is shown.
        alertCnt++;

        if (currentFragment != null) {
            // An open dialog is reused and only its message changes.
            if (progressDialog != null)
                progressDialog.setMessage(message);
            else {
                progressDialog = ProgressDialog.show(currentFragment.getActivity(), null, message, false, false);
                progressDialog.show();
            }
        }
    }

    protected void setSignal(View v, int signalBucket, boolean strong) {
        // Index = (strong ? 0 : 2) + (lit ? 0 : 1), and bar n is lit when signalBucket exceeds 0,
        // 50, 100, 150 or 200. Example: 120 with strong lights bars 1 to 3 (index 0) and leaves 4
        // and 5 unlit (index 1).
        SCFragment.getView(v, R.id.signal1).setBackgroundResource(signal[(strong ? 0 : 2) + (signalBucket > 0 ? 0 : 1)]);
        SCFragment.getView(v, R.id.signal2).setBackgroundResource(signal[(strong ? 0 : 2) + (signalBucket > 50 ? 0 : 1)]);
        SCFragment.getView(v, R.id.signal3).setBackgroundResource(signal[(strong ? 0 : 2) + (signalBucket > 100 ? 0 : 1)]);
        SCFragment.getView(v, R.id.signal4).setBackgroundResource(signal[(strong ? 0 : 2) + (signalBucket > 150 ? 0 : 1)]);
        SCFragment.getView(v, R.id.signal5).setBackgroundResource(signal[(!strong ? 2 : 0) + (signalBucket > 200 ? 0 : 1)]);
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void setClickable(View v, boolean animateButton) {
        // An animated button gets only the touch listener, and onTouch calls onClick itself on
        // release; a null view is ignored.
        if (v != null) {
            if (animateButton)
                v.setOnTouchListener(this);
            else
                v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    protected void showToast(int toastTextResource) {
        Toast.makeText(getActivity(), toastTextResource, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int toastTextResource, int toastLength) {
        Toast.makeText(getActivity(), toastTextResource, toastLength).show();
    }

    protected View getView(int id) {
        // Looks up ids inside this fragment's own root view, which is null before onCreateView has
        // run.
        return getView(getView(), id);
    }

    protected TextView getTextView(int id) {
        return getTextView(getView(), id);
    }

    protected ImageView getImageView(int id) {
        return getImageView(getView(), id);
    }

    protected int dp(int sizeInDp) {
        return Helpers.convertDipToPixels(getActivity(), sizeInDp);
    }

    protected void notImplemented() {
        Toast.makeText(getActivity(), "Not implemented yet", Toast.LENGTH_SHORT).show();
    }


    // Animates buttons when clicked
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The bounds are in the parent's coordinates, scaled down to 95% as pressed
                // feedback.
                buttonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                buttonPressed = true;

                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                return true;

            case MotionEvent.ACTION_UP:
                v.setScaleX(1f);
                v.setScaleY(1f);

                // No click fires when an earlier move or cancel cleared buttonPressed.
                if (buttonPressed)
                    onClick(v);
                return true;

            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, so adding left and top converts
                // them: a view at left 100 touched at x 30 is tested at 130.
                if (buttonRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                    return true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                break;

            default:
                return true;
        }
        // The touch left the button or was cancelled
        buttonPressed = false;
        v.setScaleX(1f);
        v.setScaleY(1f);
        return false;
    }

    // Handles commands sent and received from the dongle
    @Override
    public void callback(TorvinoCommand.CommandKey key, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {
        // Only a successful response for a key that maps to a valid setting updates stored values;
        // the ticket handling below runs in every case.
        if (command.Rsp.equalsIgnoreCase("Ok") && DataHandler.getAllValidSettings().contains(DataHandler.getSetting(key))) {
            for (int unitID : command.Ids) {
                Luminaires l = DataHandler.getLuminaire(unitID);
                if (l == null)
                    l = FrgSite.getSelectedLuminaires().get(0);
                if (!DataHandler.isGateway(l)) {
                    String value = null;
                    if (command.Vals.size() > 0)
                        value = Objects.toString(command.Vals.get(0).get(TorvinoCommand.getKeyValue(key)), null);
                    if (value != null) {
                        DataHandler.setLuminaireSetting(l, DataHandler.getSetting(key).getId(), value);
                        boolean confirmed = true;
                        SettingPostParser parser = new SettingPostParser();
                        SettingPostRequestParams params = new SettingPostRequestParams(l.getId(), DataHandler.getLogin().getId(), command.Cmd, value, confirmed);
                        // The post is marked as confirmed, and its response and errors are
                        // ignored.
                        DataFetcher.SettingPostFetch(params, parser, DataHandler.getDataController(), new FetcherDelegate<SettingPostParser>(parser) {
                            @Override
                            protected void onResponse(SettingPostParser toDispatch) {
                            }

                            @Override
                            protected void onError(int errorType, String errorMsg) {
                            }
                        });
                    }
                }
            }
        }
        // A failed "Setting" or "Preset" is resent under a "Retry..." ticket, so its response then
        // lands in the matching retry case.
        switch (packet.Tck) {
            case "Setting":
                if (packet.SM.equalsIgnoreCase("Ok")) {
                    clearErrors();
                    showToast(R.string.completed, Toast.LENGTH_LONG);
                } else
                    retransmitToFailed(command, packet, "RetrySetting");
                break;
            case "Preset":
                if (!packet.SM.equalsIgnoreCase("Ok"))
                    retransmitToFailed(command, packet, "RetryPreset");
                break;
            case "RetrySetting":
                if (packet.SM.equalsIgnoreCase("Ok"))
                    showToast(R.string.completed, Toast.LENGTH_LONG);
                else if (command.Rsp.equalsIgnoreCase("Ok"))
                    for (Integer id : command.Ids) {
                        // id is an Integer, so remove(Object) removes that value rather than the
                        // entry at index id.
                        if (failedIds.contains(id))
                            failedIds.remove(id);
                    }

                else
                    showErrorDialog();
                break;
            case "RetryPreset":
                if (command.Rsp.equalsIgnoreCase("Ok"))
                    for (Integer id : command.Ids) {
                        if (failedIds.contains(id))
                            failedIds.remove(id);
                    }
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // Maps the four animator ids used by addFragment to 300 ms slides of "x" between 0 and
        // plus or minus Config.WIDTH; 0 means no animation, and other ids go to the default.
        switch (nextAnim) {
            case 0:
                animator = null;
                break;
            case R.animator.slide_in_from_right:
                animator = ObjectAnimator.ofFloat(this, "x", Config.WIDTH, 0f).setDuration(300);
                break;
            case R.animator.slide_out_to_left:
                animator = ObjectAnimator.ofFloat(this, "x", 0f, -Config.WIDTH).setDuration(300);
                break;
            case R.animator.slide_in_from_left:
                animator = ObjectAnimator.ofFloat(this, "x", -Config.WIDTH, 0f).setDuration(300);
                break;
            case R.animator.slide_out_to_right:
                animator = ObjectAnimator.ofFloat(this, "x", 0f, Config.WIDTH).setDuration(300);
                break;
            default:
                animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;

    }

    // To be implemented in individual fragments
    public void update(int action) {
    }

    // To be implemented in individual fragments
    public void updateGps(int action) {
    }

    // To be implemented in individual fragments
    public boolean showAlerts() {
        return true;
    }

    // Retransmits the command to luminaires that did not receive it
    void retransmitToFailed(TorvinoCommand.Command command, TorvinoCommand.Packet packet, String ticketName) {
        // Example: with units 1, 2 and 3 selected and an acknowledgement for [1, 3], resendIds is
        // [2].
        ArrayList<Integer> resendIds = new ArrayList<>();
        if (command.Rsp.equalsIgnoreCase("Ok")) {
            for (Luminaires l : FrgSite.getSelectedLuminaires())
                if (!command.Ids.contains(l.getUnitId()))
                    resendIds.add(l.getUnitId());

            if (ticketName.equalsIgnoreCase("Setting")) {
                clearErrors();
            }
            failedIds.addAll(resendIds);

            // The command object is reused for the resend, so its response field is overwritten
            // first.
            command.Rsp = " ";
            // Above the multicast limit, the id list is emptied rather than listing every failed
            // unit; otherwise only the failed units are addressed.
            if (resendIds.size() > FrgSite.MAX_LUMINAIRES_MULTICAST) {
                command.Ids.clear();
                TorvinoCommand.send(TorvinoCommand.packet(ticketName, command));
            } else {
                command.Ids = resendIds;
                TorvinoCommand.send(TorvinoCommand.packet(ticketName, command), false);
            }
        } else {
            // If the packet's only command failed, reconnect and resend it to all selected luminaires
            if (packet.Cmds.size() == 1) {
                for (Luminaires l : FrgSite.getSelectedLuminaires())
                    resendIds.add(l.getUnitId());

                if (ticketName.equalsIgnoreCase("Setting")) {
                    clearErrors();
                }
                failedIds.addAll(resendIds);

                command.Ids.clear();
                command.Rsp = " ";

                // Order: reconnect the dongle, send it the number of selected units, then resend
                // the command with an empty id list.
                DongleCommands.reconnect();
                TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDUnits, FrgSite.getSelectedLuminaires().size())));
                TorvinoCommand.send(TorvinoCommand.packet(ticketName, command));
            }
        }
    }

    // Displays the error dialog if a command fails to transmit
    void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.failed_to_send))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // LinkedHashSet removes duplicate ids and keeps the order in which they
                        // failed.
                        failedIds = new ArrayList<>(new LinkedHashSet<>(failedIds));
                        FrgSite.failedUnits.addAll(failedIds);
                        // Flag 0 pops the entries above FrgSite's entry and leaves FrgSite
                        // showing; "No" only closes the dialog.
                        SCFragment.this.getFragmentManager().popBackStack(FrgSite.class.getSimpleName(), 0);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .create().show();
    }

    // Clears all errors
    void clearErrors() {
        // Clears the failed units shared with FrgSite as well as this screen's own list and
        // counters.
        FrgSite.failedUnits.clear();
        failedIds.clear();
        successCount = 0;
        failCount = 0;
    }

    int msPercentToSeconds(int value) {
        return msPercentToSeconds(value, HIGH_INTENSITY_DEFAULT, LOW_INTENSITY_DEFAULT);
    }

    // Converts a ramp rate in ms per percent to the seconds needed between the two intensities
    int msPercentToSeconds(int value, int highIntensity, int lowIntensity) {
        // note: value is in ms and highIntensity/lowIntensity is percent
        if (value < 0 || highIntensity < 0 || lowIntensity < 0)
            return 0;
        // Example: 500 ms per percent over the 60-point default ramp gives 60*500/1000 = 30 s;
        // integer division truncates.
        return Math.abs(highIntensity - lowIntensity) * value / 1000;
    }

    int secondsToMsPercent(int value) {
        return secondsToMsPercent(value, HIGH_INTENSITY_DEFAULT, LOW_INTENSITY_DEFAULT);
    }

    // Converts the seconds needed between the two intensities to a ramp rate in ms per percent
    int secondsToMsPercent(int value, int highIntensity, int lowIntensity) {
        // note: value is in seconds and highIntensity/lowIntensity is percent
        if (value < 0 || highIntensity < 0 || lowIntensity < 0 || highIntensity - lowIntensity == 0)
            return 0;
        // Rounding up keeps the round trip stable: 10 s gives 167, which converts back to 10 s,
        // whereas 166 would give 9960/1000 = 9 s.
        return (int) Math.ceil((double) (value * 1000) / Math.abs(highIntensity - lowIntensity));
    }
}
