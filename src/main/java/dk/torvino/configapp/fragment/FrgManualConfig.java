/*
 * Shows a foldable list of settings for the selected luminaires and lets the user read, change and
 * trigger them, plus keep photos of a single luminaire. The list comes from a JSON asset that is
 * grouped into a header-to-items map, and a SectionListAdapter draws only the items of unfolded
 * headers. Opening a header sends read commands through TorvinoCommand; the answers arrive in
 * callback, which updates the motion and night-dim flags and redraws the list. Clicking an item
 * opens an adjust fragment, runs a button action or writes a switch value. Gallery rows download
 * the picture list and any missing pictures, upload camera shots in an AsyncTask and delete a
 * picture on long-press, all sharing imageList and gAdapter.
 */
package dk.torvino.configapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.Config;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.GalleryAdapter;
import dk.torvino.configapp.PictureUtil;
import dk.torvino.configapp.R;
import dk.torvino.configapp.SettingsItem;

import velrolor.helpers.Helpers;
import velrolor.views.IDSwitchView;
import velrolor.views.SectionListAdapter;

import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

import json.DataFetcher;
import json.LuminairePicDelete.LuminairePicDeleteParser;
import json.LuminairePicDelete.LuminairePicDeleteRequestParams;
import json.LuminairePicGet.LuminairePicGetParser;
import json.LuminairePicGet.LuminairePicGetRequestParams;
import json.LuminairePicList.LuminairePicListGetParser;
import json.LuminairePicList.LuminairePicListGetRequestParams;
import json.LuminairePicList.Picture;
import json.LuminairePicPost.LuminairePicPostParser;
import json.LuminairePicPost.LuminairePicPostRequestParams;
import json.NightDim.NightDimParser;
import json.NightDim.NightDimRequestParams;
import json.data.Luminaires;

/**
 * Relies on SCFragment for callback, addFragment, showToast and the showAlert/hideAlert progress
 * alert.
 */
public class FrgManualConfig extends SCFragment {
    /**
     * Asset read twice: onActivityCreated builds the list from it, and clearAllValues walks it
     * again to find every cached key to drop.
     */
    protected String file = "ConfigList.json";

    /**
     * Header name to its items, filled in onActivityCreated. LinkedHashMap keeps the headers in
     * JSON order. readValues and isMotionSetting read it on every click and bind.
     */
    LinkedHashMap<String, AbstractList> map;
    /**
     * Headers whose items are currently shown. Opening a header clears this first, and the
     * adapter's isVisible and the arrow rotation both read it.
     */
    ArrayList<String> unfoldedTabs = new ArrayList<>();
    SectionListAdapter adapter;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set only in callback from an OK answer to MEn. Until that arrives it is false, so
     * motion-section rows are drawn dimmed and ignore taps.
     */
    Boolean motionEnabled = false;
    /**
     * Set in callback to whether the LMM answer equals 1. It decides which confirmation dialog the
     * Bool switches show and is handed to FrgAdjust.
     */
    Boolean nightDimEnabled = false;

    /**
     * Base address of the dim schedule page; getItemView appends the luminaire and login ids as
     * query parameters for Graph rows.
     */
    String dimScheduleEP = Config.SERVER_URL + "LuminaireDimScheduleView";

    /**
     * Both are replaced each time a Gallery row is bound, so addPictureToList and
     * removePictureFromList always act on the newest pair. lastPictureName is set when the camera
     * is launched and read back in onActivityResult.
     */
    GalleryAdapter gAdapter;
    String lastPictureName;
    ArrayList<String> imageList;
    /** The dim schedule's loading dialog; SCFragment's shared progressDialog is the alerts'. */
    ProgressDialog progressDialog;

    @Override
    public String getManualTag() {
        // Returns a fixed tag string to SCFragment.
        return "qi3gbuuuexrv";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs the fragment's view to exist, as it looks up the list and the swipe layout in it.
        // It builds the adapter and the click handler before loading the asset, so setItems and
        // setAdapter find a ready adapter.
        super.onActivityCreated(savedInstanceState);

        listView = (ListView)getView().findViewById(R.id.list);

        // Rows are either String headers or SettingsItem.Item settings. Items under folded headers
        // are hidden through isVisible.
        adapter = new SectionListAdapter<String, SettingsItem.Item>(getActivity(), R.layout.listitem_setting, R.layout.listitem_header){
            @Override
            public View getHeaderView(int position, View convertView, ViewGroup parent, String header) {
                // The header key doubles as a string resource name and falls back to the raw key
                // when no such resource exists.
                Helpers.setText(convertView, R.id.name, getStringResourceByName(header));

                convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                // A 90 degree arrow marks an open header.
                convertView.findViewById(R.id.arrow).setRotation(unfoldedTabs.contains(header) ? 90f : 0);

                return convertView;
            }

            @Override
            protected boolean isVisible(String header, SettingsItem.Item item) {
                return unfoldedTabs.contains(header);
            }

            @Override
            public View getItemView(int position, View convertView, ViewGroup parent, SettingsItem.Item item) {
                // True when this item's Value also appears in the Motion section, which gates its
                // visibility and dimming below.
                boolean MotionSetting = isMotionSetting(item);

                if (item.Name.equals("Intensity") && !motionEnabled) {
                    Helpers.setText(convertView, R.id.name, R.string.Intensity_Motion_Disabled);
                } else {
                    Helpers.setText(convertView, R.id.name, getStringResourceByName(item.Name));
                }

                // One setting can show several device values, with keys separated by commas. Each
                // key is looked up in TorvinoCommand's cache, so a Value with two keys gives a
                // values array of length two.
                String[] valueText = item.Value.split(",");

                Object[] values = new Object[valueText.length];
                boolean nullValue = false;

                for (int i=0; i < values.length; i++) {
                    values[i] = TorvinoCommand.getObject(valueText[i]);
                    // Only a missing first value marks the row as empty. A non-null Double is
                    // scaled by a non-zero Multiplier, so 50.0 with Multiplier 0.1 becomes 5.0,
                    // while a Multiplier of 0 leaves it unscaled.
                    if (i == 0 && values[i] == null) {
                        nullValue = true; // In case of double value and one null
                    } else if (values[i] instanceof Double && (item.Multiplier != 0f)) {
                        values[i] = (double) values[i] * item.Multiplier;
                    }
                }

                // The right-hand arrow shows only for Button, Adjust, Control and DoubleAdjust
                // rows, and hides for motion settings while motion is off.
                convertView.findViewById(R.id.right).setVisibility(MotionSetting && !motionEnabled ? View.GONE
                        : (item.InputType != SettingsItem.Input.Button
                        && item.InputType != SettingsItem.Input.Adjust
                        && item.InputType != SettingsItem.Input.Control
                        && item.InputType != SettingsItem.Input.DoubleAdjust) ? View.GONE : View.VISIBLE);

                // The overlay covers rows that take no input, meaning InputType is null or None.
                convertView.findViewById(R.id.overlay).setVisibility(item.InputType != null && item.InputType != SettingsItem.Input.None ? View.GONE : View.VISIBLE);
                convertView.findViewById(R.id.onoff).setVisibility(item.InputType == SettingsItem.Input.Bool ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.graph).setVisibility(item.InputType == SettingsItem.Input.Graph ? View.VISIBLE : View.GONE);

                // Show the picture gallery elements only for gallery items
                convertView.findViewById(R.id.imagegallery).setVisibility(item.InputType == SettingsItem.Input.Gallery
                        && FrgSite.getSelectedLuminaires().size() == 1 ? View.VISIBLE : View.GONE);
                // The camera button follows the same single-luminaire rule as the gallery above.
                convertView.findViewById(R.id.take_pic_btn).setVisibility(item.InputType == SettingsItem.Input.Gallery
                        && FrgSite.getSelectedLuminaires().size() == 1 ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.infoTextView).setVisibility(item.InputType == SettingsItem.Input.Gallery ? View.VISIBLE : View.GONE);

                // With zero or several luminaires selected, a Gallery row only shows the prompt.
                // It returns early, skipping the value text and the alpha set below.
                if (item.InputType == SettingsItem.Input.Gallery) {
                    if (FrgSite.getSelectedLuminaires().size() != 1) {
                        SCFragment.getTextView(convertView, R.id.infoTextView)
                                .setText(getString(R.string.please_select_one_item));
                        return convertView;
                    }
                    SCFragment.getTextView(convertView, R.id.infoTextView).setText(getString(R.string.loading));

                    View take_pic_btn = convertView.findViewById(R.id.take_pic_btn);

                    take_pic_btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // The returned file name is kept so onActivityResult knows which
                            // picture to upload once the camera returns.
                            lastPictureName = PictureUtil.dispatchTakePictureIntent(currentFragment);
                        }
                    });

                    RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.imagegallery);
                    recyclerView.setHasFixedSize(true);
                    // Three pictures per row.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
                    recyclerView.setLayoutManager(layoutManager);
                    // Fresh list and adapter on every bind, so a rebind starts the gallery empty
                    // and downloads the list again.
                    imageList = new ArrayList<>();
                    gAdapter = new GalleryAdapter(getActivity(), imageList);
                    recyclerView.setAdapter(gAdapter);
                    // Registering lets a long-press on the gallery reach onCreateContextMenu and
                    // onContextItemSelected.
                    registerForContextMenu(recyclerView);

                    // Shown here and hidden at the end of either callback. Each single-picture
                    // download below shows it again and hides it on its own completion.
                    SCFragment.showAlert(getString(R.string.loading_pictures));
                    final LuminairePicListGetParser parser = new LuminairePicListGetParser();
                    final LuminairePicListGetRequestParams params = new LuminairePicListGetRequestParams(
                            FrgSite.getSelectedLuminaires().get(0).getId(), DataHandler.getLogin().getId());

                    DataFetcher.LuminairePicListGetFetch(params, parser,
                            DataHandler.getDataController(), new FetcherDelegate<LuminairePicListGetParser>(parser) {
                                @Override
                                protected void onResponse(LuminairePicListGetParser response) {
                                    final LuminairePicListGetParser mParser = (LuminairePicListGetParser) response;
                                    ArrayList<Picture> pictures = mParser.getLuminairePicListGet()
                                            .getResultData().getPictures();

                                    // A picture is stored locally as its server id plus ".jpg". A
                                    // file already on the device is listed at once; otherwise it
                                    // is downloaded first and listed when it arrives, so the order
                                    // of arrival varies.
                                    for (Picture picture : pictures) {
                                        final String pictureName = picture.getID() + ".jpg";
                                        if (!PictureUtil.pictureFileExists(pictureName, getActivity())) {
                                            SCFragment.showAlert(getString(R.string.loading_pictures));
                                            final LuminairePicGetParser parser = new LuminairePicGetParser();
                                            final LuminairePicGetRequestParams params = new LuminairePicGetRequestParams(
                                                    picture.getID(), FrgSite.getSelectedLuminaires().get(0).getId(),
                                                    DataHandler.getLogin().getId());

                                            DataFetcher.LuminairePicGetFetch(params, parser, DataHandler.getDataController(),
                                                    new FetcherDelegate<LuminairePicGetParser>(parser) {
                                                        @Override
                                                        protected void onResponse(LuminairePicGetParser response) {
                                                            final LuminairePicGetParser mParser = (LuminairePicGetParser) response;
                                                            // The file name is rebuilt from the response's id.
                                                            // An empty or null picture body saves nothing and
                                                            // adds nothing.
                                                            String pictureName = mParser.getLuminairePicGet().getResultData().getID() + ".jpg";
                                                            String pictureData = mParser.getLuminairePicGet().getResultData().getPicture();
                                                            if (pictureData != null && !pictureData.isEmpty()) {
                                                                PictureUtil.savePicture(getActivity(), pictureName, pictureData);
                                                                addPictureToList(pictureName);
                                                            }

                                                            SCFragment.hideAlert();
                                                        }

                                                        @Override
                                                        protected void onError(int responseCode, String message) {
                                                            SCFragment.hideAlert();
                                                            Toast.makeText(getActivity(),
                                                                    getString(R.string.could_not_fetch_picture),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        }
                                        else {
                                            addPictureToList(pictureName);
                                        }
                                    }

                                    // An empty list leaves the "no pictures yet" text. Otherwise
                                    // the text is hidden, even while downloads are still running.
                                    if (pictures.isEmpty()) {
                                        SCFragment.getTextView(convertView, R.id.infoTextView)
                                                .setText(getString(R.string.no_pictures_yet));
                                    } else {
                                        convertView.findViewById(R.id.infoTextView).setVisibility(View.GONE);
                                    }

                                    SCFragment.hideAlert();
                                }

                                @Override
                                protected void onError(int responseCode, String message) {
                                    SCFragment.hideAlert();
                                    Toast.makeText(getActivity(),
                                            getString(R.string.could_not_fetch_picture_list),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                // The value text is chosen in this order: "Database" values come from the
                // luminaire record, "Custom" formats from customText, Bool rows from the switch,
                // Graph rows from the web page, a null Format shows nothing, and anything else is
                // formatted from the first value.
                if ("Database".equalsIgnoreCase(item.Value)) {
                    Helpers.setText(convertView, R.id.value, dataFromDatabase(item.Name, item.Format));

                } else if ("Custom".equalsIgnoreCase(item.Format)) {
                    Helpers.setText(convertView, R.id.value, customText(item.Value, values));

                } else if (item.InputType == SettingsItem.Input.Bool) {
                    Helpers.setText(convertView, R.id.value, "");
                    IDSwitchView switchView = (IDSwitchView) convertView.findViewById(R.id.onoff);
                    // The switch mirrors the first key's cached boolean. It is made inert, since
                    // taps go through onItemClick, which sends the write instead.
                    switchView.setChecked(valueText.length != 0 && TorvinoCommand.getBoolean(valueText[0]));
                    switchView.setClickable(false);
                    switchView.setEnabled(false);

                } else if (item.InputType == SettingsItem.Input.Graph) {
                    Helpers.setText(convertView, R.id.value, "");

                    // The schedule graph loads only for a single luminaire, and every bind reloads
                    // the page.
                    if (FrgSite.getSelectedLuminaires().size() == 1) {
                        String url = dimScheduleEP
                                + String.format("?luminaireId=%s&loginId=%s", FrgSite.getSelectedLuminaires().get(0).getId(), DataHandler.getLogin().getId());
                        WebView webView = (WebView) convertView.findViewById(R.id.graph);

                        loadWebView(webView, url);
                    }
                } else if (item.Format == null) {
                    Helpers.setText(convertView, R.id.value, "");
                } else {
                    // Cached numbers are Doubles, so integer patterns are rewritten to
                    // zero-decimal float patterns. For example, "%d" with 42.0 becomes "%.0f" and
                    // gives "42". Only values[0] is formatted, and an empty row shows "-".
                    Helpers.setText(convertView, R.id.value, nullValue ? "-" : item.Format.replaceAll("%02d", "%02.0f").replaceAll("%d", "%.0f"), values[0]);
                }

                // Motion settings are drawn at 30 percent opacity while motion is off; every other
                // row is reset to full opacity because views are recycled.
                if (MotionSetting && !motionEnabled) {
                    convertView.findViewById(R.id.name).setAlpha(.3f);
                    convertView.findViewById(R.id.value).setAlpha(.3f);
                } else {
                    convertView.findViewById(R.id.name).setAlpha(1f);
                    convertView.findViewById(R.id.value).setAlpha(1f);
                }

                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // All rows, headers included, accept clicks, so headers can fold and unfold.
                return true;
            }

            @Override
            public boolean hasStableIds() {
                // Ids stay stable because each setting uses its own id and each header uses its
                // position.
                return true;
            }

            @Override
            public long getItemId(int position) {
                // Headers use their position as id, settings use their own id
                return getItem(position) instanceof String ? position : ((SettingsItem.Item) getItem(position)).id;
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = parent.getItemAtPosition(position);

                // A header click either folds the open header or opens this one after closing all
                // others.
                if (item instanceof String) {
                    if (unfoldedTabs.contains(item)) {
                        unfoldedTabs.remove(item);
                    } else {
                        unfoldedTabs.clear();
                        // Night_Dim opens only after the server confirms that the single selected
                        // luminaire has a dim schedule. The add happens in the response, after the
                        // notify calls below have run, so the tab appears open at a later redraw
                        // such as the one in callback.
                        if (item.equals("Night_Dim")){
                            if(FrgSite.getSelectedLuminaires().size() == 1){
                            String selectedLuminaireId = FrgSite.getSelectedLuminaires().get(0).getId();
                            final NightDimParser parser = new NightDimParser();
                            final NightDimRequestParams params = new NightDimRequestParams(selectedLuminaireId, DataHandler.getLogin().getId());

                            showAlert(getString(R.string.main_retrieving_information));
                            DataFetcher.NightDimFetch(params,parser, DataHandler.getDataController(), new FetcherDelegate<NightDimParser>(parser) {
                                @Override
                                protected void onResponse(NightDimParser mParser) {
                                    hideAlert();
                                    boolean luminaireHasDimSchedule = mParser.getNightDim().getResultData().isLuminaireHasDimSchedule();
                                    if (luminaireHasDimSchedule) {
                                        unfoldedTabs.add((String) item);
                                        // Reads only the items of this header.
                                        readValues(false, (String) item);
                                    } else {
                                        showToast(R.string.Night_Dim_Not_Activated);
                                    }
                                }

                                @Override
                                protected void onError(int responseCode, String message) {
                                    hideAlert();
                                    showToast(R.string.Night_Dim_Could_Not_Fetch_Dim_Schedule);
                                }
                            });
                            } else{showToast(R.string.Night_Dim_Select_One_luminaire);}
                        } else{
                            unfoldedTabs.add((String) item);
                            readValues(false, (String) item);
                        }
                    }

                    // Redraws the list so the fold state and arrow rotation take effect.
                    adapter.notifyItemsChanged();
                    adapter.notifyDataSetChanged();
                } else {
                    final SettingsItem.Item setting = (SettingsItem.Item) item;

                    // Motion-section items ignore taps while motion is off. MEn/En itself is never
                    // counted as one by isMotionSetting, so motion can still be turned on.
                    if (!isMotionSetting(setting) || motionEnabled) {
                        if (setting.InputType != null) {

                            String key;
                            // The command key is the part of Value before the first '/', or the
                            // whole Value, so "LDimU/MsPerc" gives "LDimU". "Database" rows use
                            // the item Name instead.
                            if (!setting.Value.equalsIgnoreCase("Database"))
                                key = setting.Value.indexOf('/') != -1 ? setting.Value.substring(0, setting.Value.indexOf('/')) : setting.Value;
                            else
                                key = setting.Name;

                            switch (setting.InputType) {
                                case Adjust:
                                    // The target fragments take their key through a static field,
                                    // which must be set before addFragment creates the screen.
                                    FrgValueAdjust.key = key;
                                    addFragment(new FrgValueAdjust());
                                    break;

                                case DoubleAdjust:
                                    FrgDoubleValueAdjust.key = key;
                                    addFragment(new FrgDoubleValueAdjust());
                                    break;

                                case Control:
                                    FrgAdjust.key = key;
                                    // FrgAdjust also receives the current motion and night-dim
                                    // flags through static fields.
                                    FrgAdjust.motionEnabled = motionEnabled;
                                    FrgAdjust.nightDimEnabled = nightDimEnabled;
                                    addFragment(new FrgAdjust());
                                    break;

                                // Custom and Button rows pass the full Value, slash part included,
                                // to onButtonClick.
                                case Custom:case Button:
                                    onButtonClick(setting.Value);
                                    break;

                                case Bool:
                                    // Motion toggle: writes the inverse of the cached value, and a
                                    // missing value counts as false, so it writes true. While
                                    // night dim is on, the user must confirm first.
                                    if (setting.Value.equals("MEn/En")) {
                                        final Boolean bool = (Boolean) TorvinoCommand.getObject(setting.Value);
                                        if (nightDimEnabled) {
                                            final String commandKey = key;

                                            new AlertDialog.Builder(getActivity())
                                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(commandKey), (bool == null || !bool))));
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.no), null)
                                                    .setMessage(getString(R.string.Night_Dim_Motion_Sensor))
                                                    .create()
                                                    .show();
                                        } else {
                                            TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), (bool == null || !bool))));
                                        }
                                    } else if (setting.Value.equals("LMM/Mode")) {
                                        if (!nightDimEnabled) {
                                            final String commandKey = key;
                                            new AlertDialog.Builder(getActivity())
                                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(commandKey), 1)));
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.no), null)
                                                    .setMessage(getString(R.string.Night_Dim_Enable))
                                                    .create()
                                                    .show();
                                        } else {
                                            TorvinoCommand.send(TorvinoCommand.packet("Setting", TorvinoCommand.write(TorvinoCommand.CommandKey.valueOf(key), 0)));
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });

        // The asset is parsed with Gson into a list of SettingsItem. Each header gets a new list,
        // so a header repeated in the JSON replaces the items it had earlier.
        try {
            String editJson = Helpers.inputStreamAsString(getResources().getAssets().open(file));
            ArrayList<SettingsItem> settingsItems = new Gson().fromJson(editJson, new TypeToken<ArrayList<SettingsItem>>(){}.getType());
            map = new LinkedHashMap<>();
            for (SettingsItem s : settingsItems) {
                map.put(s.Header, new ArrayList<SettingsItem.Item>());
                for (SettingsItem.Item i : s.Items) {
                    // Items named "pictures" (case-insensitive) are left out when the login's
                    // getFla() value is below 100.
                    if (i.Name.equalsIgnoreCase("pictures")
                            && DataHandler.getLogin().getFla() < 100) {
                        continue;
                    }
                    map.get(s.Header).add(i);
                }
            }
            adapter.setItems(map);
        } catch (IOException e) {
            // If the asset cannot be read, map stays unset and the adapter gets no items.
            e.printStackTrace();
        }

        listView.setAdapter(adapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, because the re-read answers arrive later through
                // callback, which redraws the list.
                mSwipeRefreshLayout.setRefreshing(false);
                readValues(true, null);
            }
        });

        // With several luminaires selected and nothing open, every cached value named in the asset
        // is dropped.
        if (TorvinoCommand.isMultipleSelected() && unfoldedTabs.size() == 0) clearAllValues();
    }

    /**
     * Answers "Database" rows from the first selected luminaire's record. It returns "-" when
     * several luminaires are selected, when the record is null, or when the key is unknown.
     */
    protected String dataFromDatabase(String key, String format) {
        if (TorvinoCommand.isMultipleSelected()) {
            return "-";
        }

        Luminaires luminaire = FrgSite.getSelectedLuminaires().get(0);

        if (luminaire == null) {
            return "-";
        }

        switch (key) {
            case "Manufacturer":
                return String.format(format, DataHandler.getManufacturer(luminaire.getManufacturerId()));
            case "Model":
                return String.format(format, luminaire.getModel());
            case "Mac_Address":
                return String.format(format, luminaire.getMacAddress());
            case "Unit_ID":
                return String.format(format, luminaire.getUnitId());
            case "Pole_Height":
                // Site height is divided by 100, so 850 gives 8.5, and values not above zero show
                // as 0. Locale.ROOT keeps the decimal point a '.' whatever the device locale.
                Double heightInMeters = luminaire.getSiteHeight()/100D;
                return String.format(Locale.ROOT, format, heightInMeters > 0 ? heightInMeters : 0);
            default:
                return "-";
        }
    }



    /**
     * The key is the item's full Value string, and only the two listed keys have custom text. A
     * null first value fails when unboxed, and that failure is caught to give "-".
     */
    protected String customText(String key, Object [] values) {
        if (values == null) {
            return "-";
        }

        switch (key) {
            case "MTim/Sec":
                try{
                    Double totalSeconds = (Double)values[0];
                    // Whole seconds split into minutes and the remainder, so 125.0 gives "2 min 5
                    // sec".
                    int minutes = totalSeconds.intValue() / 60;
                    int seconds = totalSeconds.intValue()% 60;
                    return String.format("%d min %d sec", minutes, seconds);
                } catch (NullPointerException nullPointer) {
                    return "-";
                }
            case "LDimU/MsPerc": case "LDimD/MsPerc":
                try {
                    int msPercent = ((Double) values[0]).intValue();
                    // msPercentToSeconds turns the stored value into the seconds shown.
                    int seconds = msPercentToSeconds(msPercent);
                    return String.format("%d sec", seconds);
                } catch (NullPointerException | NumberFormatException nullOrParse) {
                    return "-";
                }

            default:
                return "-";
        }
    }

    /**
     * Three names open their own screens. Any other input becomes a CommandKey from the part
     * before '/' with '*' and digits replaced by 'X', so "AB2/x" gives "ABX". Enum valueOf throws
     * for a name that is not a key, and only LIndiR sends anything, writing 5.
     */
    protected void onButtonClick(String input) {

        if (input.equals("RSSITest")){
            addFragment(new FrgRssiTest());
        }else if(input.equals("FOTA")){
            addFragment(new FrgFota());
        } else if (input.equals("Calibration")){
            addFragment(new FrgCalibrate());
        } else {
            TorvinoCommand.CommandKey operation = TorvinoCommand.CommandKey.valueOf(input.indexOf('/') != -1 ?
                    input.substring(0, input.indexOf('/')).replaceAll("[*0-9]", "X") : input);

            switch (operation) {
                case LIndiR:
                    TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(operation, 5)));
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * Walks the asset again and removes each cached key named in any item's Value. For a key
     * containing "SH/", it also removes the first two characters plus "Act/En", so "XYSH/a" also
     * drops "XYAct/En".
     */
    protected void clearAllValues() {
        try {
            String editJson = Helpers.inputStreamAsString(getResources().getAssets().open(file));
            ArrayList<SettingsItem> settingsItems = new Gson().fromJson(editJson, new TypeToken<ArrayList<SettingsItem>>(){}.getType());
            for (SettingsItem s : settingsItems) {
                    for (SettingsItem.Item i : s.Items) {
                        if (i.Value != null){
                            for(String read : i.Value.split(",")){
                                if (read.contains("SH/")){
                                    String se = read.split("/")[0];
                                    TorvinoCommand.removeObject (se.substring(0,2)+"Act/En");
                                }
                                TorvinoCommand.removeObject(read);
                            }
                        }
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each answered command. OK answers to MEn and LMM update the flags from the first
     * value map under the key's value name. A value of another type throws ClassCastException,
     * which is swallowed and leaves the flag unchanged. Every answer then goes to the base class
     * and redraws the list.
     */
    @Override
    public void callback(TorvinoCommand.CommandKey operation, TorvinoCommand.Command command, TorvinoCommand.Packet packet) {

        if (operation.equals(TorvinoCommand.CommandKey.MEn) && command.Rsp.equalsIgnoreCase("Ok")){
            if(command.Vals.size() > 0) {
                try {
                    motionEnabled = (Boolean) command.Vals.get(0).get(TorvinoCommand.getKeyValue(operation));
                } catch (ClassCastException classCast) {
                }
            }
        } else if (operation.equals( TorvinoCommand.CommandKey.LMM ) && command.Rsp.equalsIgnoreCase("Ok")){
            if(command.Vals.size() > 0) {
                try {
                    nightDimEnabled = (Double) command.Vals.get(0).get(TorvinoCommand.getKeyValue(operation)) == 1;
                } catch (ClassCastException classCast) {
                }
            }
        }

        super.callback(operation, command, packet);
        adapter.notifyItemsChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitle() {
        // No title.
        return null;
    }

    /**
     * Sends one packet of read commands for every readable item, either under all open headers
     * (loadAll) or under the given header only. It does nothing while several luminaires are
     * selected, and nothing is sent when no item qualifies.
     */
    private void readValues(boolean loadAll, String header) {
        if (!TorvinoCommand.isMultipleSelected()) {
            ArrayList<TorvinoCommand.Command> commands = new ArrayList<>();
            if (loadAll) {
                for (String h : unfoldedTabs) {
                    for (SettingsItem.Item i : (ArrayList<SettingsItem.Item>) map.get(h)) {
                        // An item is read when it is a Bool, or when it has a Format and a Value
                        // other than "Database".
                        if ((i.InputType != null && i.InputType == SettingsItem.Input.Bool)
                                || (i.Format != null && i.Value != null && !"Database".equalsIgnoreCase(i.Value))) {
                            for( String read : i.Value.split(",")) {
                                // An "SH/" key reads its first two characters plus "Act". An
                                // NQXAvg key reads NQXId and NQXAvg for indices 1 to 5, which is
                                // ten commands. An NQXLast key reads indices 1 to 5. Any other key
                                // reads the part before '/'.
                                if (read.contains("SH/")) {
                                    String p = read.split("/")[0];
                                    commands.add(TorvinoCommand.read(p.substring(0,2)+"Act"));
                                } else if (read.contains("NQXAvg/")){
                                    for(int nqxNo = 1; nqxNo <= 5; nqxNo++) {
                                        commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXId, nqxNo));
                                        commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXAvg, nqxNo));
                                    }
                                } else if (read.contains("NQXLast/")){
                                    for(int nqxNo = 1; nqxNo <= 5; nqxNo++) {
                                        commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXLast, nqxNo));
                                    }
                                } else {
                                    commands.add(TorvinoCommand.read(read.split("/")[0]));
                                }
                            }
                        }
                    }
                }
            } else {
                for (SettingsItem.Item i : (ArrayList<SettingsItem.Item>) map.get(header)) {
                    if ((i.InputType != null && i.InputType == SettingsItem.Input.Bool)
                            || (i.Format != null && i.Value != null && !"Database".equalsIgnoreCase(i.Value))) {
                        for( String read : i.Value.split(",")) {
                            if (read.contains("SH/")) {
                                String p = read.split("/")[0];
                                commands.add(TorvinoCommand.read(p.substring(0,2)+"Act"));
                            } else if (read.contains("NQXAvg/")){
                                for(int nqxNo = 1; nqxNo <= 5; nqxNo++) {
                                    commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXId, nqxNo));
                                    commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXAvg, nqxNo));
                                }
                            } else if (read.contains("NQXLast/")){
                                for(int nqxNo = 1; nqxNo <= 5; nqxNo++) {
                                    commands.add(TorvinoCommand.readX(TorvinoCommand.CommandKey.NQXLast, nqxNo));
                                }
                            } else {
                                commands.add(TorvinoCommand.read(read.split("/")[0]));
                            }
                        }
                    }
                }
            }

            // All reads go out in a single packet, and their answers come back one by one through
            // callback.
            if (!commands.isEmpty()) {
                TorvinoCommand.send(TorvinoCommand.packet(commands.toArray(new TorvinoCommand.Command[commands.size()])));
            }
        }
    }



    /**
     * getIdentifier returns 0 when no string of that name exists, and the raw name is then shown.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return resId != 0 ? getString(resId) : aString;
    }

    /**
     * True when an item of the "Motion" header has the same Value, ignoring case. It is false when
     * there is no Motion header, and always false for MEn/En so the motion switch stays usable.
     */
    private boolean isMotionSetting(SettingsItem.Item setting) {
        boolean result = false;
        ArrayList<SettingsItem.Item> motionSettings = (ArrayList<SettingsItem.Item>) map.get("Motion");

        if (motionSettings != null && !setting.Value.equals("MEn/En")) {
            for (SettingsItem.Item i : motionSettings) {
                if (i.Value.equalsIgnoreCase(setting.Value)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shows the loading dialog and keeps it in the field, so the page client can close it when
     * loading finishes. A load error only shows a toast.
     */
    private void loadWebView(WebView webView, String url) {
        // A rebind before the last page finished replaces its client, so its dialog is closed here.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Night_Dim_Loading));
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showToast(R.string.Night_Dim_Could_Not_Fetch_Dim_Schedule);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Uploads only a successful camera shot with a known file name while exactly one luminaire is
     * selected. The id and file name are passed as the two task parameters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureUtil.REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK
                    && lastPictureName != null
                    && FrgSite.getSelectedLuminaires().size() == 1) {
                UploadPicture uploadPicture = new UploadPicture();
                uploadPicture.execute(FrgSite.getSelectedLuminaires().get(0).getId(), this.lastPictureName);
            }
        }
    }

    /**
     * Only the gallery gets the picture menu, as it is the only view registered for a context
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        switch (v.getId()) {
            case R.id.imagegallery:
                getActivity().getMenuInflater().inflate(R.menu.picture_long_click_menu, menu);
                break;
        }
    }

    /**
     * Deletes the long-pressed picture on the server and, once that succeeds, locally and from the
     * gallery.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.picture_delete:
                int position = gAdapter.getPosition();
                final String pictureName = gAdapter.getItem(position);
                String dotStr = ".";
                String pictureId;
                // The server id is the name up to its last dot, so "123.jpg" gives "123". A name
                // with no dot, or with one only at the start, is used whole.
                if (pictureName.indexOf(dotStr) > 0) {
                    int lastIdx = pictureName.lastIndexOf(dotStr);
                    pictureId = pictureName.substring(0, lastIdx);
                } else {
                    pictureId = pictureName;
                }

                if (pictureId != null && pictureId != "") {
                    showAlert(getString(R.string.deleting_pictures));
                    final LuminairePicDeleteParser picParser = new LuminairePicDeleteParser();
                    final LuminairePicDeleteRequestParams params = new LuminairePicDeleteRequestParams(pictureId,
                            FrgSite.getSelectedLuminaires().get(0).getId(), DataHandler.getLogin().getId());

                    DataFetcher.LuminairePicDeleteFetch(params, picParser, DataHandler.getDataController(),
                            new FetcherDelegate<LuminairePicDeleteParser>(picParser) {
                                @Override
                                protected void onResponse(LuminairePicDeleteParser response) {
                                    // Local file and list entry are removed only after the server
                                    // confirms, so a failed request leaves the picture shown.
                                    PictureUtil.deletePicture(getActivity(), pictureName);
                                    removePictureFromList(pictureName);
                                    SCFragment.hideAlert();
                                }

                                @Override
                                protected void onError(int responseCode, String message) {
                                    SCFragment.hideAlert();
                                    Toast.makeText(getActivity(),
                                            getString(R.string.could_not_delete_picture),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Uploads one camera shot. onPreExecute shows the alert, doInBackground encodes and posts it,
     * and onPostExecute shows a toast only when the parameters were wrong. The alert is hidden by
     * the post's response, or by a retry that finds the screen gone.
     */
    private class UploadPicture extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Exactly two parameters are expected: the luminaire id and the local file name.
            if (params.length != 2) {
                result = getString(R.string.could_not_upload_picture);
            } else {
                uploadPic(params[0], params[1]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != "") {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            SCFragment.showAlert(getString(R.string.saving_picture));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Scales and Base64-encodes the local file, then posts it with the file name as the local
         * id. The server echoes that id back, so the response can rename the file to the new
         * server id.
         */
        private void uploadPic(final String luminaireId, final String pictureName) {
            final String encodedImage = PictureUtil.scaleAndEncodeToBase64(pictureName, getActivity());

            LuminairePicPostParser parser = new LuminairePicPostParser();
            LuminairePicPostRequestParams params = new LuminairePicPostRequestParams(luminaireId, encodedImage,
                    DataHandler.getLogin().getId(), pictureName);
            DataFetcher.LuminairePicPostFetch(params, parser,
                    DataHandler.getDataController(), new FetcherDelegate<LuminairePicPostParser>(parser) {
                @Override
                protected void onResponse(LuminairePicPostParser response) {
                    String oldPictureName = response.getLuminairePicPost().getResultData().getLocalPictureId();
                    String newPictureName = response.getLuminairePicPost().getResultData().getID() + ".jpg";

                    // The file is renamed to the server id plus ".jpg", matching how downloaded
                    // pictures are named, and it is listed only if the rename succeeds.
                    if (PictureUtil.renamePicture(oldPictureName, newPictureName, getActivity())) {
                        addPictureToList(newPictureName);
                        // With the first picture in the list, the whole list is redrawn so the
                        // gallery row is bound again. That rebind replaces the "no pictures yet"
                        // text and fetches the picture list anew.
                        if (imageList.size() == 1) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    SCFragment.hideAlert();
                }

                @Override
                protected void onError(int responseCode, String message) {
                    // A failed upload is retried after one second with no limit, so it keeps
                    // trying for as long as requests fail and the screen is shown. The wait is
                    // posted rather than slept, as this runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // try again, unless the screen was left
                            if (getActivity() != null)
                                uploadPic(luminaireId, pictureName);
                            else
                                SCFragment.hideAlert();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Ignores names already listed. Otherwise it keeps the list sorted by the digits in each name,
     * highest first, so "12.jpg" comes before "7.jpg", and names without digits count as 0 and go
     * last.
     */
    private void addPictureToList(String pictureName) {
        if (!imageList.contains(pictureName)) {
            imageList.add(pictureName);
            Collections.sort(imageList, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            return extractInt(b) - extractInt(a);
                        }

                        int extractInt(String s) {
                            // Digits from every part of the name are joined, so "a1b2" counts as
                            // 12.
                            String num = s.replaceAll("\\D", "");
                            return num.isEmpty() ? 0 : Integer.parseInt(num);
                        }
                    }
            );
            gAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing the last picture redraws the whole list so the gallery row is bound again;
     * otherwise only the gallery is refreshed.
     */
    private void removePictureFromList(String pictureName) {
        imageList.remove(pictureName);
        if (imageList.isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            gAdapter.notifyDataSetChanged();
        }
    }
}
