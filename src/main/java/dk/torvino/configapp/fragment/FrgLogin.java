/*
 * Signs the user in with a key typed on an on-screen number pad, then downloads the app data and
 * moves on to mode selection. Key presses are merged into a StringBuilder shaped by the
 * login_format template: each '-' marks a slot for a typed character, and every other template
 * character is inserted automatically. The OK button calls login, whose success saves the key in
 * private preferences and chains into fetchData; a saved key makes onActivityCreated log in
 * straight away. Any failure dismisses the shared progress dialog, shows a toast and clears the
 * entry through resetLogin.
 */
package dk.torvino.configapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import dk.torvino.TimberLog;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;

import velrolor.helpers.Keyboard;

import json.DataFetcher;
import json.data.DataParser;
import json.data.DataRequestParams;
import json.login.LoginParser;
import json.login.LoginRequestParams;

public class FrgLogin extends SCFragment {
    TextView loginText;
    /**
     * Template for the key. Its '-' characters are input slots, and its length is the length of a
     * complete key.
     */
    String format;
    /**
     * The key typed so far, including the separator characters copied from the template.
     */
    StringBuilder sb = new StringBuilder();
    ProgressDialog progressDialog;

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
        setClickable(getView(R.id.login_ok_btn), true);

        getTextView(R.id.login_app_version).setText(getString(R.string.mode_select_app_version) + " 1.53");

        loginText = (TextView) getView().findViewById(R.id.login_enter_key);
        format = getString(R.string.login_format);

        Keyboard.init(getView().findViewById(R.id.numpad), new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        // Delete removes the last character and then any separators before it, so
                        // the entry always ends on a typed character. With template "--- ---" and
                        // entry "123 4", delete leaves "123".
                        if (sb.length() > 0) {
                            sb.setLength(sb.length() - 1);
                            while (sb.length() > 0 && format.charAt(sb.length() - 1) != '-')
                                sb.setLength(sb.length() - 1);
                            updateText();
                        }

                        break;
                    default:
                        // Input beyond the template length is ignored. Otherwise template
                        // separators are copied up to the next '-' slot before the typed character
                        // is appended; with template "--- ---", typing 4 after "123" gives "123
                        // 4".
                        if (sb.length() < format.length()) {
                            while (format.charAt(sb.length()) != '-')
                                sb.append(format.charAt(sb.length()));
                            sb.append((char) event.getUnicodeChar());
                        }
                        updateText();
                        break;

                }
                return true;
            }
        });

        // A key saved by an earlier successful login is used at once, skipping the number pad.
        if (getActivity().getSharedPreferences("SENECOCONFIG", Context.MODE_PRIVATE).contains("LOGIN")) {
            login(getActivity().getSharedPreferences("SENECOCONFIG", Context.MODE_PRIVATE).getString("LOGIN", ""));
        }
    }

    private void updateText() {
        // Shows the typed part followed by the rest of the template, so unfilled slots still read
        // as '-'.
        loginText.setText(sb.toString() + format.substring(sb.length()));
        // The OK button appears only when every slot is filled.
        getView().findViewById(R.id.login_ok_btn).setVisibility(sb.length() == format.length() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_ok_btn:
                if (sb.length() != format.length()) {
                    Toast.makeText(getActivity(), R.string.login_error_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    // Spaces in the entry are sent as '-'.
                    final String login = sb.toString().replace(" ", "-");
                    login(login);
                }
                break;
        }
    }

    private void login(final String login) {
        // The user can't cancel the dialog; each response path below dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.login_logging_in_and_fetching_data), false, false);
        final LoginParser parser = new LoginParser();
        LoginRequestParams params = new LoginRequestParams(login);
        DataFetcher.LoginFetch(params, parser, DataHandler.getDataController(), new FetcherDelegate<LoginParser>(parser) {

            @Override
            protected void onResponse(LoginParser parser) {
                // A reply without result data is routed into the error path as a failed login.
                if (parser.getLogin().getResultData() != null) {
                    String loginClass = new Gson().toJson(parser.getLogin());
                    Log.d("TorvinoConfig", loginClass);
                    // The key is saved before the data download, so it stays stored even if that
                    // download fails.
                    getActivity().getSharedPreferences("SENECOCONFIG", Context.MODE_PRIVATE).edit().putString("LOGIN", login).commit();
                    DataHandler.setLogin(parser.getLogin().getResultData());
                    fetchData(login);
                } else {
                    onError(80, "Parser Error");
                }
            }

            @Override
            protected void onError(int error, String message) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.login_error_login), Toast.LENGTH_LONG).show();
                TimberLog.addMessage("Login error: " + message);
                resetLogin();
            }
        });
    }

    private void fetchData(String login) {

        // A new dialog is created only if login has not already opened one, so both steps share a
        // single dialog.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.login_logging_in_and_fetching_data), false, false);

        TimberLog.addTag(DataHandler.getLogin().getUsername() + "_1.53");
        TimberLog.addMessage(DataHandler.getLogin().getUsername() + " " + getString(R.string.login_logged_in));

        final DataParser parser = new DataParser();
        DataRequestParams params = new DataRequestParams(login);
        DataFetcher.DataFetch(params, parser, DataHandler.getDataController(), new FetcherDelegate<DataParser>(parser) {
            @Override
            protected void onResponse(DataParser parser) {
                String dataClass = new Gson().toJson(parser.getData().getResultData());
                Log.d("TorvinoConfig", dataClass);
                // Once the data is stored, the login screen is replaced by mode selection, and the
                // entry is cleared in case the user returns here.
                DataHandler.setData(parser.getData().getResultData());
                progressDialog.dismiss();
                setFragment(new FrgModeSelect());
                resetLogin();

            }

            @Override
            protected void onError(int error, String message) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.login_error_data), Toast.LENGTH_LONG).show();
                TimberLog.addMessage("Data fetching error: " + message);
                resetLogin();
            }
        });
    }

    /**
     * Empties the entry and redraws it, which also hides the OK button.
     */
    private void resetLogin() {
        sb.setLength(0);
        updateText();
    }
}
