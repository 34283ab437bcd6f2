/*
 * Shows the selected site's luminaires as map markers and as list rows, and turns taps into a
 * shared MAC selection that drives dongle commands for indicating, configuring and showing info.
 * In config mode the user edits an undirected link graph between luminaires, either by clicking
 * marker pairs or by generating a nearest-neighbour tree. Saving posts each luminaire's unit id
 * and status, then the link string, to the server. Distribution then runs as a scan and connect,
 * followed by callback steps from CClear to NDSt, while NDDone/NDTO events mark units done. The
 * state, linking, selectedMacs, invalidMarkers and linked fields are shared by all these paths.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dk.torvino.TimberLog;
import dk.torvino.commands.DongleCommands;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.R;
import dk.torvino.configapp.gpsservice.GpsService;
import dk.torvino.service.DongleService;

import velrolor.helpers.Helpers;
import velrolor.views.IDAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import json.DataFetcher;
import json.SiteStatusPost.SiteStatusPostParser;
import json.SiteStatusPost.SiteStatusPostRequestParams;
import json.data.Luminaires;
import json.data.Site;
import json.luminaireDelete.LuminaireDeleteParser;
import json.luminaireDelete.LuminaireDeleteRequestParams;
import json.luminairePost.LuminairePostParser;
import json.luminairePost.LuminairePostRequestParams;
import json.site.SiteParser;
import json.sitePost.SitePostRequestParams;

/**
 * Implements LocationSource so the map's my-location layer gets its fixes from GpsService through
 * mListener instead of from its own provider; the map arrives asynchronously through
 * OnMapReadyCallback.
 */
public class FrgSite extends SCFragment implements OnMapReadyCallback, LocationSource{
    
    MapView mapView;
    ListView listView;
    IDAdapter<Luminaires> adapter;
    /**
     * Luminaire the dongle is asked to indicate; its MAC is added to invalidMarkers when scanning,
     * connecting or indicating fails, and removed again when an indicate command answers Ok.
     */
    Luminaires indicate_lamp;
    SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Zoom used only when the site has no luminaires, no camera position was saved and a GPS fix
     * exists.
     */
    private final float DEFAULT_ZOOM = 16;
    /**
     * Marker position captured at drag start, so a declined retry of a failed position save can
     * put the marker back.
     */
    private LatLng oldPosition;
    /**
     * Set by updateDistributionStatus once every graph end has been reached: false as soon as any
     * luminaire has STATUS_FAIL.
     */
    private boolean success;

    //state
    boolean mChecked = false;
    /**
     * Network configuration mode: markers become draggable only here (and only while selected),
     * selection holds at most one MAC, and marker clicks edit links.
     */
    boolean configMode = false;
    /**
     * True after select-all, or once setSelected has added a second MAC; it suppresses the
     * automatic dongle connect in setSelected and routes configureBtn through the multicast path.
     */
    boolean selectMultiple = false;
    boolean linkChanges = false; //true if there is need for saving
    /**
     * One marker per luminaire; each marker's title is the luminaire MAC, which every listener
     * uses to find the luminaire again.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    boolean showList = false;
    /**
     * Static so the camera survives the fragment being recreated: saved in onPause and preferred
     * over fitting the bounds in onMapReady.
     */
    public static CameraPosition cp;

    /**
     * Static, so the selection outlives this instance and is readable by other fragments through
     * getSelectedLuminaires. Entries are MAC strings in the order they were selected; get(0) is
     * treated as the first or only selection.
     */
    static ArrayList<String> selectedMacs = new ArrayList<>();
    Site site;

    
    /**
     * Top-bar action shown by updateBar. With several selected, every luminaire must first have a
     * distribution result; a partial selection is capped at MAX_LUMINAIRES_MULTICAST. It then sets
     * state CONFIGURE and scans, and the callback opens FrgLightConfig after connecting. With a
     * single selection FrgLightConfig opens straight away once setSelectionOnDongle succeeds.
     */
    View.OnClickListener configureBtn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TimberLog.addMessage("Configure button clicked");
            if (selectMultiple){
                if (!isNetworkDistributed()){
                    Toast.makeText(getActivity(), R.string.site_distribute_network_first, Toast.LENGTH_LONG).show();
                }else
                    if (selectedMacs.size()!=site.getLuminaires().size() && selectedMacs.size()>MAX_LUMINAIRES_MULTICAST){
                        Toast.makeText(getActivity(), String.format(getString(R.string.site_max_multicast), MAX_LUMINAIRES_MULTICAST), Toast.LENGTH_LONG).show();
                    }else
                        if (setSelectionOnDongle()){
                            state = CONFIGURE;
                            DongleCommands.scan(site.getLuminaires().get(0).getChannel());
                        }
            }else
                if (setSelectionOnDongle())
                    addFragment(new FrgLightConfig());
        }

    };
    
    /**
     * Tells the dongle which units the next commands address and returns false when no unit can be
     * addressed. A full selection of more than one uses setAll with the count, a partial selection
     * of several uses setMultiple with unit ids, and a single selection uses setOne.
     */
    private boolean setSelectionOnDongle(){
        // Transmit timeout grows by one unit per ten selected luminaires: for example 25 selected
        // adds 25/10 = 2 to DONGLE_TIMEOUT_DEFAULT_DS.
        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDTransTo, DongleService.DONGLE_TIMEOUT_DEFAULT_DS + (selectedMacs.size()/10))));
        if (selectedMacs.size()==site.getLuminaires().size() && selectedMacs.size()>1){
            TorvinoCommand.setAll(site.getLuminaires().size());
        }else
            if (selectedMacs.size()>1){
                ArrayList<Integer> ids = new ArrayList<>();
                // MACs that DataHandler no longer knows are skipped, so the id list can be shorter
                // than the selection.
                for(String mac:selectedMacs){
                    Luminaires l = DataHandler.getLuminaire(mac);
                    if (l!=null)
                        ids.add(l.getUnitId()); 
                }
                TorvinoCommand.setMultiple(ids);
            }else
                if (selectedMacs.size()==1){
                    // The luminaire the dongle is already connected to is addressed with setOne()
                    // without an id; any other luminaire is addressed by unit id, and an unknown
                    // MAC makes the whole call return false.
                    if (TorvinoCommand.getCurrentDevice() != null && selectedMacs.get(0).equals(TorvinoCommand.getCurrentDevice().MAC))
                        TorvinoCommand.setOne();
                    else
                        if (DataHandler.getLuminaire(selectedMacs.get(0))!=null)
                            TorvinoCommand.setOne(DataHandler.getLuminaire(selectedMacs.get(0)).getUnitId());
                        else
                            return false;
                    
                }else
                    return false;
        return true;
    }
    /**
     * MACs of luminaires drawn at half alpha: added when indicating a luminaire fails, and during
     * distribution filled with every unit not yet reached. A luminaire in this list gets no info
     * button, and no configure button unless several are selected.
     */
    ArrayList<String> invalidMarkers = new ArrayList<>();
    
    /**
     * Undirected edge of the network graph between two luminaires. distance feeds the sorting in
     * linked(); connections starts as the two MACs and is used only by linked() to track which
     * luminaires each tree fragment already joins.
     */
    class Link{
        public Polyline line;
        ArrayList<String> connections = new ArrayList<>();
        Luminaires l1,l2;
        double distance;
        
        public Link(Luminaires l1, Luminaires l2){
            this.l1 = l1;
            this.l2 = l2;
            distance = Helpers.distFrom(l1.getLat(), l1.getLon(), l2.getLat(), l2.getLon());
            connections.add(l1.getMacAddress());
            connections.add(l2.getMacAddress());
        }
        
        /**
         * Compares the ordered MAC pair, so A/B and B/A differ. Being an overload that takes a
         * Link, it is called by getConnectedLinks; list calls such as linked.remove still match by
         * reference.
         */
        public Boolean equals(Link anotherLink){
            return anotherLink == null ? false : l1.getMacAddress().equals(anotherLink.l1.getMacAddress()) && l2.getMacAddress().equals(anotherLink.l2.getMacAddress());
        }
    }
    /**
     * True from distributeNetwork until distributionFinished; while set, marker clicks in config
     * mode are ignored and the edit and lock buttons stay hidden.
     */
    boolean linking = false;
    /**
     * Working copy of the graph; it can differ from site.getLink() until saveLinks succeeds, and
     * setLinks rebuilds it from that string to discard edits.
     */
    ArrayList<Link> linked = new ArrayList<>();
    
    /**
     * Degree cap per luminaire, checked both when clicking links by hand and when generating them:
     * a fifth link to the same luminaire is refused.
     */
    static final int MAX_LINK_CONNECTIONS = 4;
    static final int MAX_LUMINAIRES_MULTICAST = 20;
    /**
     * Unit ids must lie in 1..250; uploadLuminaires reassigns any id outside this range.
     */
    static final int MAX_LUMINAIRES_PER_SITE = 250;
    
    /**
     * Rebuilds linked from the site's saved link string, of the form "macA/macB,macC/macD", after
     * removing the old polylines. It does not draw; callers run updateLines afterwards. With at
     * most one luminaire the list stays empty, and pairs naming an unknown MAC are dropped.
     */
    private void setLinks(){
        for(Link l:linked)
            if (l.line!=null)
                l.line.remove();
        linked.clear();
        if (Helpers.isSet(site.getLink()) && site.getLuminaires().size()>1){
            for(String l:site.getLink().split(",")){
                // Each entry must contain a slash: indexOf returns -1 otherwise, and substring(0,
                // -1) throws StringIndexOutOfBoundsException.
                String mac1 = l.substring(0,l.indexOf("/"));
                // Everything after the first slash, so "A/B" gives mac1 "A" and mac2 "B".
                String mac2 = l.substring(mac1.length()+1);
                
                Luminaires lamp1 = DataHandler.getLuminaire(mac1);
                Luminaires lamp2 = DataHandler.getLuminaire(mac2);
                
                if (lamp1!=null && lamp2!=null)
                    linked.add(new Link(lamp1, lamp2));
            }
        }
    }
    
    
    GoogleMap mMap;
    public FrgSite()
    {
        
    }
    /**
     * Set while the map's location layer is active; updateGps and onMapReady push GpsService fixes
     * through it.
     */
    private LocationSource.OnLocationChangedListener mListener;


    /**
     * Called by GoogleMap when the my-location layer starts using this source.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }
    @Override
    protected String getTitle() {
      // Title is the description followed by the luminaire count, for example "Harbour (12)".
      return String.format("%s (%d)", site.getDescription(), site.getLuminaires().size());
    }

    @Override
    public String getManualTag() {
        return "21as33gei7tm";
    }
    
    /**
     * Rebuilds the bars and buttons only when the mode actually changes, then refreshes the trash,
     * save and info buttons every time. fromBtn marks a user switch: entering clears the
     * select-all switch and the selection, leaving clears the selection. configMode is assigned
     * last, so the first check compares against the old mode; onStart and removeLuminaire flip the
     * field first to force the full rebuild.
     */
    private void updateModeLayout(boolean newConfigMode, boolean fromBtn){
        
        if (configMode!=newConfigMode){
            getView(R.id.site_tabbar).setVisibility(newConfigMode?View.GONE:View.VISIBLE);
            // The select-all bar is pointless with one luminaire or none, so it is hidden then as
            // well as in config mode.
            getView(R.id.site_options_bar).setVisibility((newConfigMode || site.getLuminaires().size()<=1)?View.GONE:View.VISIBLE);
            if (newConfigMode){
                if (fromBtn){
                    View view = getView();
                    mChecked=false;
                    toggleSwitch(view, mChecked);
                    setAllSelected(false);
                    setSelected(null);
                }
                
                getView(R.id.site_map_info_btn).setVisibility(View.GONE);
            }else{
                // Leaving config mode drops the unsaved flag; callers that discard edits call
                // setLinks first so the lines match the saved graph.
                linkChanges = false;
                if (fromBtn)
                    setSelected(null);
                getView(R.id.site_map_trash).setVisibility(View.GONE);
                getView(R.id.site_map_lsave).setVisibility(View.GONE);
                // Markers are recreated so they lose their draggable state and pick up any status
                // colours.
                adapter.notifyDataSetChanged();
                updateMarkers();
                updateLines();
            }
            getImageView(R.id.site_map_llock).setImageResource(newConfigMode?R.drawable.icon_unlocked:R.drawable.icon_locked);
            // The lock stays hidden during distribution so the mode cannot change while commands
            // run.
            getView(R.id.site_map_llock).setVisibility(!linking?View.VISIBLE:View.GONE);
            getView(R.id.site_map_add_btn).setVisibility(newConfigMode && !linking?View.VISIBLE:View.GONE);
            getView(R.id.site_map_lsave).setVisibility(newConfigMode?View.VISIBLE:View.GONE);
            // Generating or distributing links needs at least two luminaires.
            getView(R.id.site_map_lgen).setVisibility(newConfigMode && !linking && site.getLuminaires().size()>1?View.VISIBLE:View.GONE);
            getView(R.id.site_map_ldist).setVisibility(newConfigMode && !linking && site.getLuminaires().size()>1?View.VISIBLE:View.GONE);
            getView(R.id.site_map_site_position_btn).setVisibility(site.getLuminaires().size()>0?View.VISIBLE:View.GONE);
        }
            
        if (newConfigMode){
            // Trash shows for any selection in config mode; since config mode keeps at most one
            // MAC, this agrees with the check in setSelected.
            getView(R.id.site_map_trash).setVisibility(selectedMacs.size()>0?View.VISIBLE:View.GONE);
            getView(R.id.site_map_lsave).setVisibility(linkChanges?View.VISIBLE:View.GONE);
        }else{
            // Info needs exactly one selected luminaire that is not marked invalid.
            getView(R.id.site_map_info_btn).setVisibility((selectedMacs.size()!=1 || invalidMarkers.contains(selectedMacs.get(0)))?View.GONE:View.VISIBLE);
        }
        configMode = newConfigMode;
    }
    /**
     * MapView has to receive onCreate here and the other lifecycle calls below; the GoogleMap
     * itself arrives later in onMapReady, so map-dependent work is guarded by mMap checks. Without
     * a selected site the fragment navigates back and skips the rest of the setup.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        mapView = (MapView) getView(R.id.site_map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        
        setClickable(getView(R.id.site_map_add_btn), true);
        setClickable(getView(R.id.site_map_info_btn), true);
        setClickable(getView(R.id.site_tabbar_list_btn), false);
        setClickable(getView(R.id.site_tabbar_map_btn), false);
        setClickable(getView(R.id.site_map_site_position_btn), true);
        setClickable(getView(R.id.site_map_my_position_btn), true);
        setClickable(getView(R.id.site_map_zoomin_btn), true);
        setClickable(getView(R.id.site_map_zoomout_btn), true);
        setClickable(getView(R.id.site_map_lsave), true);
        setClickable(getView(R.id.site_map_llock), true);
        setClickable(getView(R.id.site_map_lgen), true);
        setClickable(getView(R.id.site_map_ldist), true);
        setClickable(getView(R.id.side_device_text), true);
        
        site = DataHandler.getSelectedSite();
        if (site==null){
            getActivity().onBackPressed();
        }else{
            // A missing luminaire list is replaced by an empty one, because nearly every method
            // calls size() or iterates it.
            if (site.getLuminaires() == null){
                site.setLuminaires(new ArrayList<Luminaires>());
            }
            
            setLinks();
            setTabs();
            listView = (ListView) getView(R.id.site_list);
            // Each row shows manufacturer, model and unit id, a grey background and white text
            // when selected, the dongle's last RSSI for that MAC, and half alpha for invalid
            // luminaires.
            listView.setAdapter((adapter=new IDAdapter<Luminaires>(getActivity(), R.layout.listitem_light, site.getLuminaires(), true) {

                @Override
                public View getView(View view, Luminaires item) {
                    final String mac = item.getMacAddress();
                    final boolean active = selectedMacs.contains(mac);
                    view.setBackgroundResource(active?R.color.gr_gray_light:R.color.white);
                    String gotManufacturer = "";
                    // Unknown manufacturers are shown with the localised placeholder instead of
                    // DataHandler's own marker string.
                    if(DataHandler.getManufacturer(item.getManufacturerId()).equals(DataHandler.unknown_manufacturer)){
                        gotManufacturer = getString(R.string.data_handler_unknown_manufacturer);
                    } else {
                        gotManufacturer = DataHandler.getManufacturer(item.getManufacturerId());
                    }
                    SCFragment.getTextView(view, R.id.lightitem_name_text).setText(String.format("%s %s (%d)", gotManufacturer, item.getModel(), item.getUnitId()));
                    SCFragment.getTextView(view, R.id.lightitem_name_text).setTextColor(getResources().getColor(!active?R.color.black:R.color.white));

                    TorvinoCommand.Device device = TorvinoCommand.getDevice(mac);
                    // A luminaire the dongle has not seen gets signal 0.
                    setSignal(view, device!=null?device.RSSI:0, active);
                    
                    view.setAlpha(invalidMarkers.contains(item.getMacAddress())?0.5f:1);

                    return view;
                }

                // Comparator given to IDAdapter. In dongle mode, seen devices come before unseen
                // ones and stronger signal comes first; for example RSSI -40 before -70, since rhs
                // - lhs = -70 - (-40) = -30 is negative. Otherwise rows are ordered by distance
                // from the last GPS fix, or by unit id and then MAC when there is no fix.
                @Override
                public int compare(Luminaires lhs, Luminaires rhs) {
                    if (TorvinoCommand.isDongleMode()){
                        TorvinoCommand.Device lhsDevice = TorvinoCommand.getDevice(lhs.getMacAddress());
                        TorvinoCommand.Device rhsDevice = TorvinoCommand.getDevice(rhs.getMacAddress());

                        if (lhsDevice!=null && rhsDevice!=null)
                            return rhsDevice.RSSI - lhsDevice.RSSI;
                        else if (rhsDevice == null)
                            return lhsDevice == null ? 0 : -1;
                        else
                            return 1;
                    }else{
                        if (GpsService.lastLocation != null){
                            Location currentlLocation = GpsService.lastLocation;
                            // Squared distances keep the ordering of true distances, so no square
                            // root is needed.
                            return Double.compare(DataHandler.distanceSquared(lhs.getLat(), lhs.getLon(), currentlLocation.getLatitude(), currentlLocation.getLongitude()), DataHandler.distanceSquared(rhs.getLat(), rhs.getLon(), currentlLocation.getLatitude(), currentlLocation.getLongitude()));
                        }else
                            return lhs.getUnitId()!=rhs.getUnitId()?lhs.getUnitId() - rhs.getUnitId():lhs.getMacAddress().compareTo(rhs.getMacAddress());
                    }
                }
                
            } ));

            listView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                    // The clicked row's luminaire becomes the indicate target; setSelected toggles
                    // it, so clicking a selected row deselects it.
                    indicate_lamp = (Luminaires) adapter.getAdapter().getItem(pos);
                    setSelected(indicate_lamp.getMacAddress());
                }
            });
            
            // The switch starts on only when every luminaire is selected and there are at least
            // two.
            mChecked = site.getLuminaires().size()>1 && selectedMacs.size()==site.getLuminaires().size();
            toggleSwitch(getView(), mChecked);
            RelativeLayout toggle = (RelativeLayout)getView(R.id.site_options_bar);
            // Tapping anywhere on the options bar flips select-all.
            toggle.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v)
                {
                    mChecked = !mChecked;
                    toggleSwitch(getView(), mChecked);
                    TimberLog.addMessage("Select all: " + mChecked);
                    setAllSelected(mChecked);
                }
            });

            // Deletes after confirmation; only the first selected luminaire in site order is
            // removed, which covers config mode where selection holds at most one MAC.
            getView(R.id.site_map_trash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.site_delete_luminaire_title))
                        .setMessage(getString(R.string.site_delete_luminaire))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                for(final Luminaires lamp : site.getLuminaires()){
                                    if (FrgSite.selectedMacs.contains(lamp.getMacAddress())){
                                        // removeLuminaire only changes the site list in its server
                                        // callback, so breaking here means the loop never sees a
                                        // modified list.
                                        removeLuminaire(lamp);
                                        TimberLog.addMessage("Remove lamp:"+lamp.getMacAddress());
                                        break;
                                    }
                                }
                            
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create().show();
                }
            });
            
            // Pull-to-refresh stops the spinner at once and starts a dongle scan on the channel of
            // the first luminaire; an empty site only stops the spinner.
            mSwipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefresh);

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (!site.getLuminaires().isEmpty())
                                DongleCommands.scan(site.getLuminaires().get(0).getChannel());
                        }
                    }
            );
        }
    }
   
    /**
     * Refreshes draggable, icon and alpha on the existing markers from the current selection and
     * status, without recreating them; updateMarkers is the full rebuild.
     */
    void invalidateMarkers(){
        for(Marker marker: markers){
            marker.setDraggable(configMode && selectedMacs.contains(marker.getTitle()));
            marker.setIcon(BitmapDescriptorFactory.fromResource(markerColor(marker.getTitle()) ));
            marker.setAlpha(invalidMarkers.contains(marker.getTitle())?0.5f:1f);
        }
    }
    /**
     * INVISIBLE rather than GONE keeps both tabs laid out while only one shows.
     */
    void setTabs(){
        getView(R.id.site_tabbar_list_btn).setBackgroundResource(showList?R.drawable.tab_selected:R.drawable.tab_unselected);
        getView(R.id.site_tabbar_map_btn).setBackgroundResource(!showList?R.drawable.tab_selected:R.drawable.tab_unselected);
        getView(R.id.site_list_tab).setVisibility(showList?View.VISIBLE:View.INVISIBLE);
        getView(R.id.site_map_tab).setVisibility(!showList?View.VISIBLE:View.INVISIBLE);
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // Flipping the field first makes updateModeLayout see a mode change and rebuild every
        // button, while the mode passed in equals the original. Example: false becomes true, then
        // updateModeLayout(false) runs the full block and stores false again.
        configMode = !configMode;
        updateModeLayout(!configMode, false);
        updateMarkers();
        updateBar();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView !=null)
            mapView.onDestroy();
    }

    /**
     * The camera is stored in the static cp before pausing, so onMapReady restores it instead of
     * refitting to the luminaires.
     */
    @Override
    public void onPause() {
        if(mapView !=null)
            mapView.onPause();
        if (mMap != null)
            cp = mMap.getCameraPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView !=null)
            mapView.onResume();
        if (mMap != null)
            mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView !=null)
            mapView.onLowMemory();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView !=null)
            mapView.onSaveInstanceState(outState);
    }

    
    /**
     * Builds a drawable name and resolves it through reflection on R.drawable. The name is "icon",
     * then "_gateway" or "_lamp", then a colour, then "_note" for lamps with a note, then
     * "_failed" if the unit id is in failedUnits. Colour priority for lamps is selected blue,
     * recently added yellow, failed red, success green, else grey; gateways only get blue or red.
     * Example: a selected lamp with a note gives icon_lamp_blue_note. Unknown luminaires and names
     * with no drawable fall back to icon_lamp_grey.
     */
    int markerColor(String mac){
        int iconRes = R.drawable.icon_lamp_grey;
        Luminaires luminaire = DataHandler.getLuminaire(mac);
        if (luminaire!=null){
            String iconName = "icon";
            //
            //Generate icon based on device options and state
            //
            if (DataHandler.isGateway(luminaire)){
                iconName+="_gateway";
                if (selectedMacs.contains(mac))
                    iconName+="_blue";
                else
                    if (luminaire.getStatus() == STATUS_FAIL)
                        iconName+="_red";
            }else{
                iconName+="_lamp";
                if (selectedMacs.contains(mac))
                    iconName+="_blue";
                else
                    if (mac.equals(recentlyAddedLuminaireMac))
                        iconName+="_yellow";
                    else 
                        if (luminaire.getStatus() == STATUS_FAIL)
                            iconName+="_red";
                        else
                            if (luminaire.getStatus() == STATUS_SUCCESS)
                                iconName+="_green";
                            else
                                iconName+="_grey"; //grey - default value
                if (luminaire.getNote()!=null && !luminaire.getNote().equals(""))
                    iconName+="_note";
            }
            
            if (failedUnits.contains(luminaire.getUnitId()))
                iconName+="_failed";
            
            try {
                // Drawable ids are static int fields of R.drawable, so the field is read with a
                // null instance.
                Field field = R.drawable.class.getField(iconName);
                iconRes = field.getInt(null);
            } catch (NoSuchFieldException e) {
                TimberLog.addMessage("Missing drawable " + iconName);
            } catch (IllegalAccessException e) {
                TimberLog.addMessage("Illegal access to drawable " + iconName);
            }
        }
        return iconRes;
    }
    
    /**
     * Both the point and the view's location are in screen coordinates; the strict comparisons
     * leave points exactly on the border outside.
     */
    public static boolean isPointInsideView(Point point, View view){
       int[] location = new int[2];
       view.getLocationOnScreen(location);
       int x = location[0];
       int y = location[1];
       return point.x > x && point.x < x + view.getWidth() && point.y > y && point.y < y + view.getHeight();
    }
    
    /**
     * Wires marker drag, marker click and map click handling, creates one marker per luminaire,
     * positions the camera, draws the links, pushes the last GPS fix and finally primes the dongle
     * with initDongle. A luminaire recorded in recentlyAddedLuminaireMac is selected and counts as
     * an unsaved change, so the save button shows.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMyLocationEnabled(true);

        if (recentlyAddedLuminaireMac!=null){
            setSelected(recentlyAddedLuminaireMac);
            linkChanges = true;
        }
            
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            
            // Tracks whether the dragged marker is currently over the trash, so the icon is only
            // swapped when the boundary is crossed.
            boolean insideTrash = false;
            @Override
            public void onMarkerDragStart(Marker marker) {
                insideTrash = false;
                oldPosition = marker.getPosition();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                // toScreenLocation gives coordinates relative to the map view; adding the map's
                // on-screen offset makes them comparable with the trash view's
                // getLocationOnScreen.
                Point point = mMap.getProjection().toScreenLocation(marker.getPosition());
                
                int[] location = new int[2];
                mapView.getLocationOnScreen(location);
                
                point.offset(location[0], location[1]);
                
                boolean inside = isPointInsideView(point, getView(R.id.site_map_trash));
                if (insideTrash != inside){
                    getImageView(R.id.site_map_trash).setImageResource(inside?R.drawable.icon_center_site_blue_grey_copy_7:R.drawable.icon_center_site_blue_grey_copy_4);
                    insideTrash = inside;
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Dropping on the trash deletes the luminaire on the server; any other drop saves
                // the new coordinates.
                getImageView(R.id.site_map_trash).setImageResource(R.drawable.icon_center_site_blue_grey_copy_4);
                if (insideTrash){
                    for (Luminaires lamp: site.getLuminaires()){
                        if (lamp.getMacAddress().equals(marker.getTitle())) {
                            removeLuminaire(lamp);
                            break;
                        }
                    }
                }else{
                    saveMarkerPosition(marker);
                }
            }
        });
        
        // In config mode, clicking a second marker while one is selected removes the link between
        // the two if one exists, or else adds one. An added link is kept only if neither end
        // already has four links and isGraphValid(false) finds no loop. Either way the selection
        // moves to the clicked marker, so a chain can be drawn by clicking along it; clicking the
        // selected marker clears the selection. Returning true stops the map's default marker
        // handling.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                String mac = marker.getTitle();
                
                TimberLog.addMessage("Luminaire "+mac+" selected");
                
                if (configMode){
                    if(linking)
                        return true; //wait for link change
                    
                    //manage linking
                    if (selectedMacs.size()>0){
                        if (!selectedMacs.contains(mac)){ //origin selected
                            // Config mode keeps at most one selected MAC, so get(0) is the link's
                            // origin.
                            String prevmac = selectedMacs.get(0);
                            for(Link link:linked)
                                if ((link.l1.getMacAddress().equals(mac) && link.l2.getMacAddress().equals(prevmac)) || 
                                    (link.l1.getMacAddress().equals(prevmac) && link.l2.getMacAddress().equals(mac))){
                                    if (link.line!=null)
                                        link.line.remove();
                                    // Removing while iterating is followed by an immediate return,
                                    // so the loop never continues over the modified list.
                                    linked.remove(link);
                                    setSelected(mac);
                                    updateLines();
                                    linkChanges = true;
                                    updateModeLayout(configMode, false);
                                    return true;
                                }
                            
                            
                            Luminaires l1 = DataHandler.getLuminaire(mac);
                            Luminaires l2 = DataHandler.getLuminaire(prevmac);
                            if (l1 != null && l2 != null){
                                int c1 = 0;
                                int c2 = 0;
                                for (Link l:linked){
                                    if (l.l1.getMacAddress().equals(mac) || l.l2.getMacAddress().equals(mac))
                                        c1++;
                                    if (l.l1.getMacAddress().equals(prevmac) || l.l2.getMacAddress().equals(prevmac))
                                        c2++;
                                }
                                // Example: if the origin already has 4 links, 4 < 4 fails and no
                                // link is added.
                                if (c1 < FrgSite.MAX_LINK_CONNECTIONS && c2 < FrgSite.MAX_LINK_CONNECTIONS){
                                    Link newLink = new Link(l1, l2);
                                    linked.add(newLink);
                                    // The loop check shows its own message; the rejected link is
                                    // taken out again before it is drawn.
                                    if (!isGraphValid(false)){
                                        linked.remove(newLink);
                                    }else
                                        linkChanges = true;
                                }
                            }
                            setSelected(mac);
                            updateLines();
                        }else
                            setSelected(null);
                    }else
                        setSelected(mac);
                }else{
                    // In dongle mode an unselected luminaire becomes the indicate target before
                    // setSelected connects to it.
                    if (TorvinoCommand.isDongleMode() && !selectedMacs.contains(mac))
                        indicate_lamp = DataHandler.getLuminaire(mac);  
                    setSelected(mac);
                }
                updateModeLayout(configMode, false);
                return true;
            }
        });
        // The map's built-in controls are turned off; this fragment's own zoom and position
        // buttons replace them.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setLocationSource(this);

        if (site.getLuminaires() == null)
            site.setLuminaires(new ArrayList<Luminaires>());

        // Empty site: a saved camera wins, then the user's last fix at DEFAULT_ZOOM; with neither
        // the map keeps its default view.
        if (site.getLuminaires().isEmpty()){
            if (cp!=null){
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }else
                if (GpsService.lastLocation != null){
                    Location currentlLocation = GpsService.lastLocation;
                    LatLng usr = new LatLng(currentlLocation.getLatitude(), currentlLocation.getLongitude());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(usr, DEFAULT_ZOOM));
                }
        }else{
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Markers are rebuilt here and every luminaire position is added to the bounds, so the
            // first view fits the whole site with 50 dp padding.
            markers.clear();
            for(final Luminaires lamp : site.getLuminaires()){
                markers.add(marker(googleMap, lamp));
                builder.include(new LatLng(lamp.getLat(), lamp.getLon()));
            }
   
            if (cp!=null){
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }else{
                LatLngBounds bounds = builder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, dp(50)));
            }
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map clears the selection.
                setSelected(null);
                invalidateMarkers();
            }
        });
        
        invalidateMarkers();
        updateLines();
        
        // Pushing the last fix now shows the user's position without waiting for the next GPS
        // update.
        if (mListener!=null && GpsService.lastLocation != null)
            mListener.onLocationChanged(GpsService.lastLocation);
        
        initDongle();
        
    }
    
    /**
     * Posts the marker's position for the luminaire whose MAC matches the marker title, then on
     * success copies it into the model and redraws. On error the user can retry with the marker's
     * current position, or decline, which puts the marker back at oldPosition and redraws from the
     * luminaire's stored coordinates, which the failed save left unchanged.
     */
    private void saveMarkerPosition(final Marker marker){
        for (final Luminaires lamp:site.getLuminaires()){
            if (lamp.getMacAddress().equals(marker.getTitle())) {
                showAlert(getString(R.string.saving)); 
                LuminairePostParser parser = new LuminairePostParser(); 
                DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(site.getId(), lamp.getId(), marker.getPosition().latitude, marker.getPosition().longitude, DataHandler.getLogin().getId()), parser, DataHandler.getDataController(), new FetcherDelegate<LuminairePostParser>(parser){

                    @Override
                    protected void onResponse(LuminairePostParser responsebject) {
                        lamp.setLat(marker.getPosition().latitude);
                        lamp.setLon(marker.getPosition().longitude);
                        updateMarkers();
                        hideAlert();
                    }
                    @Override
                    protected void onError(int status, String errorString) {
                        hideAlert();
                        new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {                 
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                saveMarkerPosition(marker);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                marker.setPosition(oldPosition);
                                updateMarkers();
                            }
                        })
                        .setMessage(R.string.site_not_possible_to_save_gps)
                        .setCancelable(false)
                        .create().show();
                    }

                }); 
                // MACs identify one luminaire, so the search stops after the first match.
                break;
            }
        }
    }
    
    /**
     * Deletes a luminaire on the server. On success, links touching it are dropped (and marked
     * unsaved), it leaves the site list and is appended to DataHandler's valid luminaire list, and
     * its marker is removed. On error the markers are redrawn, which returns a dragged marker to
     * its stored spot, and a retry is offered.
     */
    private void removeLuminaire(final Luminaires _lamp){
        showAlert(getString(R.string.saving));
        LuminaireDeleteParser parser = new LuminaireDeleteParser();
        DataFetcher.LuminaireDeleteFetch(new LuminaireDeleteRequestParams(_lamp.getMacAddress(), _lamp.getId(), site.getId()), parser, DataHandler.getDataController(),
                new FetcherDelegate<LuminaireDeleteParser>(parser){
                    @Override
                    protected void onResponse(LuminaireDeleteParser responsebject) {
                        ArrayList<Link> removeLinks = new ArrayList<>();
                        for(Link l:linked)
                            if (l.l1.getMacAddress().equals(_lamp.getMacAddress()) || l.l2.getMacAddress().equals(_lamp.getMacAddress()))
                                removeLinks.add(l);
                        if (removeLinks.size()>0){
                            linkChanges = true;
                            for (Link l : removeLinks){
                                if (l.line!=null)
                                    l.line.remove();
                                linked.remove(l);
                            }
                        }
                        
                        // Site list removal happens only after the server confirms, so a failed
                        // delete leaves the model untouched.
                        site.getLuminaires().remove(_lamp);
                        DataHandler.getData().getValidLuminaires().add(_lamp);
                        for(Marker marker : markers){
                            if (marker.getTitle().equalsIgnoreCase(_lamp.getMacAddress())){
                                marker.remove();
                                // The list is changed inside its own loop, so the break right
                                // after is required.
                                markers.remove(marker);
                                break;
                            }
                        }
                        setSelected(null);
                        if (_lamp.getMacAddress().equals(recentlyAddedLuminaireMac))
                            recentlyAddedLuminaireMac = null;
                        adapter.notifyDataSetChanged();
                        updateLines();
                        updateMarkers();
                        
                        // Same forced rebuild as in onStart: the mode passed equals the original
                        // one, so buttons that depend on the luminaire count are re-evaluated.
                        configMode = !configMode;
                        updateModeLayout(configMode?false:true, false);
                        
                        hideAlert();
                    }

                    @Override
                    protected void onError(int status, String errorString) {
                        updateMarkers();
                        hideAlert();
                        new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {                 
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeLuminaire(_lamp);                            
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .setMessage(R.string.site_not_possible_to_remove_lamp)
                        .create().show();
                    }
                 });
    }
    
    
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes every link polyline, then draws one 15 px line per link if the map is ready; without
     * a map the links keep stale references to already removed lines.
     */
    void updateLines(){           
        for(Link l:linked)
            if (l.line!=null)
                l.line.remove();
        if (mMap!=null){
            for(Link link:linked)
                link.line = mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(link.l1.getLat(), link.l1.getLon()), new LatLng(link.l2.getLat(), link.l2.getLon()))
                    .color(getResources().getColor(R.color.primary))
                    .width(15)
                    .clickable(true));
        }
    }
    
           
    /**
     * The title carries the MAC, which every marker listener uses to find the luminaire; alpha
     * halves for invalid luminaires.
     */
    Marker marker(GoogleMap map, final Luminaires lamp){
        return map.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromResource(markerColor(lamp.getMacAddress())))
            .position(new LatLng(lamp.getLat(), lamp.getLon()))
            .title(lamp.getMacAddress())
            .anchor(0.5f, 0.75f)
            .alpha(invalidMarkers.contains(lamp.getMacAddress())?0.5f:1f));
    }
    
    
    
    /**
     * Full rebuild: drops every marker, recreates one per luminaire from the model if the map is
     * ready, then reapplies state and redraws the links. Before onMapReady the list stays empty.
     */
    void updateMarkers(){
        for(Marker m : markers)
            m.remove();
        markers.clear();
        if (mMap!=null)
            for (Luminaires luminaire : site.getLuminaires())
                markers.add(marker(mMap, luminaire));
        invalidateMarkers();
        updateLines();
    }
    
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch(v.getId()){
            case R.id.site_tabbar_map_btn:
                showList = false;
                setTabs(); 
                break;
            case R.id.site_tabbar_list_btn:
                // Opening the list starts a dongle scan on the first luminaire's channel; rows
                // read signal strength from TorvinoCommand's device list.
                showList = true;
                if (!site.getLuminaires().isEmpty())
                    DongleCommands.scan(site.getLuminaires().get(0).getChannel());
                adapter.notifyDataSetChanged();
                setTabs();
                break;
            case R.id.site_map_my_position_btn:
                // Recentres on the last fix at the current zoom; does nothing without a fix or a
                // map.
                if (GpsService.lastLocation != null){
                    Location currentlLocation = GpsService.lastLocation;
                    LatLng coordinate = new LatLng(currentlLocation.getLatitude(), currentlLocation.getLongitude());
                    if (mMap!=null)
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, mMap.getCameraPosition().zoom));
                }
                break;
                
            case R.id.site_map_site_position_btn:
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included, so an empty site ends in the empty catch and the camera does not move.
                try{
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for(final Luminaires lamp : site.getLuminaires())
                        builder.include(new LatLng(lamp.getLat(), lamp.getLon()));
                    LatLngBounds bounds = builder.build();
                    if (mMap!=null)
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, dp(30)));
                }catch(Exception e){}
                break;
                
            case R.id.site_map_lsave:
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.site_save))
                        .setMessage(getString(R.string.site_save_changes))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves but stays in config mode.
                                saveNetworkGraph(true, false);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create().show();
                break;
            // Replaces every link with the generated nearest-neighbour tree and marks it unsaved;
            // the old polylines are removed first because linked is replaced by a new list.
            case R.id.site_map_lgen:
                new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.site_autolink))
                    .setMessage(getString(R.string.site_generate_new_links))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TimberLog.addMessage("Generate links button pressed");
                            for(Link l:linked)
                                l.line.remove();
                            linked = linked();
                            linkChanges = true;
                            updateLines();
                            updateModeLayout(configMode, false);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
                break;
                
            // Distribution needs a loop-free graph that reaches every luminaire. Unsaved edits are
            // saved first, and saveLinks starts the distribution only after the server accepts
            // them; otherwise it starts directly.
            case R.id.site_map_ldist:
                new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.site_distribute_network_title))
                    .setMessage(getString(R.string.site_distribute_network))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isGraphValid(true)){
                                if (linkChanges)
                                    saveNetworkGraph(true, true);
                                else
                                    startDistribution();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create().show();
                break;
                
            // Toggles config mode. Leaving with unsaved edits offers save (which also leaves the
            // mode), discard (links reloaded from the saved string) or cancel. Entering is refused
            // while MainActivity reports no internet.
            case R.id.site_map_llock:
                    if (configMode){
                        if (linkChanges){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.site_save))
                                    .setMessage(getString(R.string.site_save_changes))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveNetworkGraph(false, false);
                                            TimberLog.addMessage("Config mode left");
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            TimberLog.addMessage("Configuration mode left without saving");
                                            linkChanges = false;
                                            // setLinks restores the graph from site.getLink(),
                                            // which only changes after a successful saveLinks.
                                            setLinks();
                                            recentlyAddedLuminaireMac = null;
                                            updateModeLayout(false, true);
                                        }
                                    })
                                    .setNeutralButton(getString(R.string.cancel), null)
                                    .create().show();
                        }else{
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.site_config_mode))
                                    .setMessage(getString(R.string.site_exit_net_conf))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            TimberLog.addMessage("Configuration mode left. Nothing to save");
                                            recentlyAddedLuminaireMac = null;
                                            updateModeLayout(false, true);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .create().show();
                        }    
                    }else if (MainActivity.noInternet) {
                        new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString(R.string.ok), null)
                        .setMessage(R.string.site_please_establish_internet_to_enter_config)
                        .create().show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.site_config_mode))
                                .setMessage(getString(R.string.site_enter_net_conf))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TimberLog.addMessage("Entered Configuration mode");
                                        updateModeLayout(true, true);
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create().show();
                }
                break;
            
            // Zooms two levels in or out around the current camera target.
            case R.id.site_map_zoomin_btn:
                if (mMap!=null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom + 2));
                break;
            case R.id.site_map_zoomout_btn:
                if (mMap!=null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom - 2));
                break;
            
            // Edits the note of the single selected luminaire: needs internet, is limited to 64
            // characters and is prefilled with the current note.
            case R.id.side_device_text:
                if(selectedMacs.size() == 1){
                    if (MainActivity.noInternet) {
                        new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString(R.string.ok), null)
                        .setMessage(R.string.site_please_establish_internet_to_add_note)
                        .create().show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.luminaire_add_note));
                        final EditText input = new EditText(getActivity());
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        input.setText(DataHandler.getLuminaire(selectedMacs.get(0)).getNote());
                        input.setSelection(input.getText().length());
                        builder.setView(input);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveNote(input.getText().toString());
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Opens the keyboard together with the dialog.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    }
                }
                break;
            case R.id.site_map_info_btn:
                TimberLog.addMessage("Luminaire info clicked");
                // The dongle addressing has to be set before the info screen opens; if the
                // selected luminaire is unknown, nothing opens.
                if (setSelectionOnDongle())
                    addFragment(new FrgInfo());
                break;
            
            case R.id.site_map_add_btn:
                TimberLog.addMessage("Add luminaire clicked");
                // Clears any selection before opening the add screen.
                setAllSelected(false);
                setSelected(null);
                addFragment(new FrgLightAdd());
                break;
        }
    }
    
    /**
     * Posts the note; on success the note is stored on the luminaire that is selected when the
     * response arrives and the device bar is refreshed. On error a retry with the same text is
     * offered.
     */
    private void saveNote(final String note){
        showAlert(getString(R.string.saving));
        LuminairePostParser parser = new LuminairePostParser();
        DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(site.getId(), DataHandler.getLuminaire(selectedMacs.get(0)).getId(), note, DataHandler.getLogin().getId()), parser, DataHandler.getDataController(), 
        new FetcherDelegate<LuminairePostParser>(parser){
            @Override
            protected void onResponse(LuminairePostParser responsebject) {
                DataHandler.getLuminaire(selectedMacs.get(0)).setNote(note);
                updateBar();
                hideAlert();
            }

            @Override
            protected void onError(int status, String errorString) {
                hideAlert();
                new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveNote(note);
                        }
                    })
                .setNegativeButton(getString(R.string.no), null)
                .setMessage(R.string.site_not_possible_to_save_note)
                .create().show();
            }
        });
    }
    
    /**
     * Clears the selection and, when all is true, selects every luminaire and hides the
     * single-luminaire info button and device bar. selectMultiple follows the argument even for a
     * one-luminaire site.
     */
    private void setAllSelected(boolean all)
    {
        selectedMacs.clear(); 
        selectMultiple = all;
        if (all){
            for (Luminaires l : site.getLuminaires()){
                selectedMacs.add(l.getMacAddress());
            }
            getView(R.id.site_map_info_btn).setVisibility(View.GONE);
            getView(R.id.site_device_bar).setVisibility(View.GONE);
        }
        
        invalidateMarkers();
        updateBar();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Returns whether exactly one gateway is selected and stores the same value in gatewaySelected
     * as a side effect.
     */
    private boolean isGatewaySelected(){
        if (selectedMacs.size()!=1){
            gatewaySelected = false;
            return false;
        }
        
        if (DataHandler.isGateway(DataHandler.getLuminaire(selectedMacs.get(0)))){
            gatewaySelected = true;
            return true;
        }
        
        gatewaySelected = false;
        return false;
    }
    
    /**
     * Stops at the first gateway found; false for an empty site.
     */
    private boolean siteHasGateway(){
        for(Luminaires luminaire:site.getLuminaires())
            if (DataHandler.isGateway(luminaire))
                return true;
        return false;
    }
    
    /**
     * Tally the asynchronous responses of the current upload pass; both are reset at the start of
     * each pass so a retry counts afresh.
     */
    private int successCounter = 0;
    private int failCounter = 0;
    /**
     * First makes every unit id unique within 1..MAX_LUMINAIRES_PER_SITE, then posts each
     * luminaire with its unit id and STATUS_UNKNOWN in parallel. Each response calls
     * checkSavingStatus, which continues with saveLinks once all have answered. An empty site
     * sends nothing, so saveLinks is never reached.
     */
    private void uploadLuminaires(final Boolean startDistribution){
        final ArrayList<Integer> ids = new ArrayList<>();
        int candidateId = 1;
        successCounter = 0;
        failCounter = 0;
        if (site.getLuminaires().size()!=0){
            showAlert(getString(R.string.saving));
            for (final Luminaires l:site.getLuminaires()){
                // An id that is out of range or already taken earlier in this pass gets replaced.
                // The replacement is the lowest free id that no luminaire in the site uses at
                // all.
                if (l.getUnitId()<=0 || l.getUnitId()>MAX_LUMINAIRES_PER_SITE || ids.contains(l.getUnitId())){
                        // Example: ids [3, 3, 0]. The first keeps 3. The second duplicates 3, and
                        // 1 is unused, so it gets 1 and candidateId moves to 2. The third is 0,
                        // and 2 is unused, so it gets 2. The result is [3, 1, 2]. If no id up to
                        // 250 is free, the luminaire keeps its id.
                        for(; candidateId<=MAX_LUMINAIRES_PER_SITE; candidateId++){
                            boolean found = false;
                            for (Luminaires e:site.getLuminaires()){
                                if (e.getUnitId() ==candidateId){
                                    found = true;
                                    break;
                                }
                            }
                            if (!found){
                                l.setUnitId(candidateId);
                                break;
                            }
                        }
                }
                // This advances candidateId past an id that was just used, so the next search does not
                // offer it again.
                if (l.getUnitId()==candidateId)
                    candidateId++;
                ids.add(l.getUnitId());
                // Resetting the status means isNetworkDistributed stays false until a new
                // distribution gives each luminaire a result, which blocks multi-select
                // configuration.
                l.setStatus(STATUS_UNKNOWN);
                
                LuminairePostParser parser = new LuminairePostParser();
                DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(site.getId(), l.getId(),l.getUnitId(), STATUS_UNKNOWN, DataHandler.getLogin().getId()), parser, DataHandler.getDataController(), new FetcherDelegate<LuminairePostParser>(parser){
                    @Override
                    protected void onResponse(LuminairePostParser responsebject) {
                        successCounter++;
                        checkSavingStatus(startDistribution);
                    }
                    @Override
                    protected void onError(int status, String errorString) {
                        TimberLog.addMessage("Failed to upload luminaire to db: " + errorString);
                        failCounter++;
                        checkSavingStatus(startDistribution);
                    }
                });
            }
        }
    }
    
    /**
     * Acts only once successes plus failures reach the luminaire count. After any failure, yes
     * reruns the whole upload for every luminaire, and no reloads the saved links and redraws
     * them. With no failures the link string is saved next.
     */
    private void checkSavingStatus(final Boolean startDistribution){
        if (successCounter+failCounter>=site.getLuminaires().size()){
            hideAlert();
            if (failCounter != 0){
                new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uploadLuminaires(startDistribution);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLinks();
                        updateLines();
                    }
                })
                .setMessage(R.string.site_not_possible_to_save_data)
                .setCancelable(false)
                .create().show();
            } else {
                saveLinks(startDistribution);
            }
        }
    }
    
    /**
     * Serialises the links in the same "macA/macB,…" form that setLinks parses and posts them with
     * the site description and id. On success the string becomes the site's saved links and a
     * requested distribution starts. On error the user can retry or reload the last saved links.
     */
    private void saveLinks(final Boolean startDistribution){
        String linkedPost = "";
        for(Link l:linked){
            if (linkedPost.length()>0)
                linkedPost+=",";
            linkedPost += l.l1.getMacAddress()+"/"+l.l2.getMacAddress();
        }
        // Stored on the site once the server has it, so that declining the retry below rolls
        // back to the links the server has.
        final String posted = linkedPost;
        
        showAlert(getString(R.string.saving));
        SiteParser parser = new SiteParser(); 
        DataFetcher.SitePostFetch(new SitePostRequestParams(linkedPost, site.getDescription(), site.getId()), parser, DataHandler.getDataController(), new FetcherDelegate<SiteParser>(parser){
            @Override
            protected void onResponse(SiteParser responsebject) {
                site.setLink(posted);
                hideAlert();
                linkChanges = false;
                // With the edits on the server the save button has nothing left to do.
                getView(R.id.site_map_lsave).setVisibility(View.GONE);
                TimberLog.addMessage("Changes are saved");
                if (startDistribution)
                    startDistribution();
            }
            @Override
            protected void onError(int status, String errorString) {
                hideAlert();
                TimberLog.addMessage("Failed to save links in db: " + errorString);
                new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {                 
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveLinks(startDistribution);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLinks();
                        updateLines();
                    }
                })
                .setMessage(R.string.site_not_possible_to_save_data)
                .setCancelable(false)
                .create().show();
            }
        });
    }
    
    /**
     * Enters the DISTRIBUTE state. With one luminaire selected the user chooses between an
     * automatic start (clear the selection and scan, so the callback connects to the first site
     * device seen) and starting from the selected luminaire as the bridge. Otherwise it scans
     * directly; an empty site does nothing.
     */
    private void startDistribution(){
        if (!site.getLuminaires().isEmpty()){
            state = DISTRIBUTE;
            if (selectedMacs.size()==1){
                new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.site_distribute_network_title))
                    .setMessage(getString(R.string.site_distribute_network_bridge))
                    .setPositiveButton(getString(R.string.site_distribute_network_automatic), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setSelected(null);
                            DongleCommands.scan(site.getLuminaires().get(0).getChannel());
                        }
                    })
                    .setNegativeButton(getString(R.string.site_distribute_network_selected), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for(Luminaires l : site.getLuminaires())
                                if (selectedMacs.contains(l.getMacAddress())){
                                    // The device is built from stored site data (MAC, channel, PAN
                                    // id) instead of scan results, so the connect skips the scan.
                                    TorvinoCommand.Device device = new TorvinoCommand.Device();
                                    device.MAC = l.getMacAddress();
                                    device.Ch = l.getChannel();
                                    device.PanId = l.getPanId();
                                    distributeNetwork(device);
                                    break;
                                }
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            }else
                DongleCommands.scan(site.getLuminaires().get(0).getChannel());
        }
    }
    
    /**
     * Resets the CUnit and CLink counters, sets linking, hides the edit and lock buttons and
     * clears the selection, then connects; the DDvCon answer in the callback continues the chain
     * with CClear.
     */
    private void distributeNetwork(TorvinoCommand.Device device){
        linking = true;
        units = 0;
        links = 0;
//start linking
        getView(R.id.site_map_add_btn).setVisibility(View.GONE);
        getView(R.id.site_map_lgen).setVisibility(View.GONE);
        getView(R.id.site_map_ldist).setVisibility(View.GONE);
        getView(R.id.site_map_llock).setVisibility(View.GONE);
        TimberLog.addMessage("Network distribution started");
        setSelected(null);

        DongleCommands.setOne();
        DongleCommands.connect(device);
    }
    
    
    /**
     * Linear search by unit id; returns null when no luminaire has that id.
     */
    private Luminaires getLuminaire(int id){
        for(Luminaires luminaires : site.getLuminaires()){
            if (luminaires.getUnitId() == id)
                return luminaires;
        }
        return null;
    }
    
    /**
     * Static so other fragments can read the current selection; order follows selectedMacs and
     * unknown MACs are left out.
     */
    public static ArrayList<Luminaires> getSelectedLuminaires(){
        ArrayList<Luminaires> selectedLuminaires = new ArrayList<>();

        for (String mac : selectedMacs) {
            Luminaires luminaire = DataHandler.getLuminaire(mac);
            if (luminaire != null)
                selectedLuminaires.add(luminaire);
        }

        return selectedLuminaires;
    }

    /**
     * With one luminaire selected, the device bar shows manufacturer, model, unit id and the note
     * or a placeholder. It also decides the info button and the top-bar configure button, which
     * needs a selection outside config mode, no single gateway, and either several selected or a
     * first selection that is not invalid.
     */
    private void updateBar(){
        if (selectedMacs.size() == 1){
            for(final Luminaires item : site.getLuminaires()){
                if (item.getMacAddress().equals(selectedMacs.get(0))){
                    String gotManufacturer = "";
                    if(DataHandler.getManufacturer(item.getManufacturerId()).equals(DataHandler.unknown_manufacturer)){
                        gotManufacturer = getString(R.string.data_handler_unknown_manufacturer);
                    } else {
                        gotManufacturer = DataHandler.getManufacturer(item.getManufacturerId());
                    }
                    getTextView(R.id.side_device_text).setText(Html.fromHtml(
                            String.format("%s %s (%d)<br /><small>%s</small>", 
                                gotManufacturer, 
                                item.getModel(), 
                                item.getUnitId(), 
                                (item.getNote()==null || item.getNote().equals(""))?getString(R.string.luminaire_no_note):item.getNote()
                            )));
                    
                    break;
                }
            }
        }
        getView(R.id.site_map_info_btn).setVisibility((selectedMacs.size()==1 && !configMode && !invalidMarkers.contains(selectedMacs.get(0)))?View.VISIBLE:View.GONE);
        getView(R.id.site_device_bar).setVisibility((selectedMacs.size()==1)?View.VISIBLE:View.GONE);
        
        // isGatewaySelected also updates gatewaySelected here.
        Boolean showTopBarBtn = (!selectedMacs.isEmpty() && !configMode && !isGatewaySelected() && (!invalidMarkers.contains(selectedMacs.get(0)) || selectMultiple));
        setTopbarBtn(showTopBarBtn?getString(R.string.site_configure):"", showTopBarBtn?configureBtn:null);
     }
    
    //true if the dongle is connecting
    private boolean setSelected(String mac){  
        //if already selected, deselect
        if (selectedMacs.contains(mac))
        {    
            selectedMacs.remove(mac);
            if (mChecked)
            {
                mChecked = false;
                toggleSwitch(getView(), mChecked);
            }
            // Dropping back to one selected leaves multi mode, so the dongle may connect to the
            // remaining luminaire below.
            if (selectedMacs.size()==1)
                selectMultiple = false;
        }
        else{
            // Config mode keeps at most one MAC selected, which the linking logic relies on.
            if (configMode)
                selectedMacs.clear();
            
            //click on blank
            if (mac==null){
                selectedMacs.clear();
                selectMultiple = false;
                if (mChecked)
                {
                    mChecked = false;
                    toggleSwitch(getView(), mChecked);
                }
            }
            else{
                selectedMacs.add(mac);

                if (selectedMacs.size()>1){
                    selectMultiple = true;
                    if (selectedMacs.size()==site.getLuminaires().size())
                    {
                        mChecked = true;
                        toggleSwitch(getView(), mChecked);
                    }
                }
            }
        }
         
        updateBar();
        invalidateMarkers();
        adapter.notifyDataSetChanged();
        if (!configMode && !selectMultiple && (TorvinoCommand.getCurrentDevice()==null || !selectedMacs.contains(TorvinoCommand.getCurrentDevice().MAC))){
            DongleCommands.disconnect();
            
            for(Luminaires l:site.getLuminaires()){
                if (selectedMacs.contains(l.getMacAddress())){
                    state = INDICATE;
                    indicate_lamp = l;
                    DongleCommands.connect(l.getChannel(), l.getMacAddress(), l.getPanId(), l.getUnitId());
                    break;
                }
            }
        }
        // The trash is only offered for exactly one selected luminaire in config mode.
        getView(R.id.site_map_trash).setVisibility((selectedMacs.size()!=1 || !configMode)?View.GONE:View.VISIBLE);
       
        return TorvinoCommand.isConnecting();
        
    }

    /**
     * Builds a nearest-first spanning tree under the degree cap, in the manner of Kruskal's
     * algorithm. Each link's connections list tracks the MACs its fragment already joins. Example:
     * A, B, C with AB=10, BC=20, AC=30. AB is taken first; BC joins C to the {A, B} fragment; that
     * gives 3-1 links, so AC is never tried. When the cap blocks links the result can have fewer
     * than n-1 links, which isGraphValid(true) reports.
     */
    private ArrayList<Link> linked(){
        //step 1: calculate all possible links
        ArrayList<Luminaires> luminaires = site.getLuminaires();
        ArrayList<Link> allLinks = new ArrayList<>();

        // The inner loop stops on reaching l1, so each pair appears once, with l2 earlier in the
        // list: for A, B, C that gives B/A, C/A and C/B.
        for(Luminaires l1 : luminaires)
            for(Luminaires l2 : luminaires)
                if (l1!=l2)
                    allLinks.add(new Link(l1, l2));
                else
                    break;

        //step 2: sort by distance
        Collections.sort(allLinks, new Comparator<Link>() {
            @Override
            public int compare(Link l1, Link l2) {
                // Links of equal distance keep their order from step 1.
                return Double.compare(l1.distance, l2.distance);
            }
        });

        //step 3: create graph
        ArrayList<Link> linked = new ArrayList<>();
        // Link count per MAC, used for the degree cap.
        HashMap<String, Integer> connections = new HashMap<>();
        for (Link link : allLinks){
            Integer l1connect = 0;
            Integer l2connect = 0;
            
            if (connections.containsKey(link.l1.getMacAddress()))
                l1connect = connections.get(link.l1.getMacAddress());
            if (connections.containsKey(link.l2.getMacAddress()))
                l2connect =connections.get(link.l2.getMacAddress());

            //Check gradus non exceeded
            if (l1connect>=FrgSite.MAX_LINK_CONNECTIONS || l2connect >=FrgSite.MAX_LINK_CONNECTIONS)
                continue;

            //Check if graph is already contain connection
            boolean connected = false;
            for (Link l:linked){
                // Both ends already in one fragment: adding the link would close a loop.
                if(l.connections!=null && l.connections.containsAll(link.connections)){
                    connected = true;
                    break;
                }
            }
            if (connected)
                continue;

            //Check if some islands were created
            for (Link l:linked){
                // Every fragment touching either end is merged into the new link's list and its
                // own list is set to null, so each fragment keeps one live list.
                if(l.connections!=null && (l.connections.contains(link.l1.getMacAddress()) || l.connections.contains(link.l2.getMacAddress()))){
                    for(String mac:l.connections)
                        if (!link.connections.contains(mac))
                            link.connections.add(mac);
                    l.connections = null;
                }
            }

            connections.put(link.l1.getMacAddress(), l1connect + 1);
            connections.put(link.l2.getMacAddress(), l2connect + 1);
            linked.add(link); 
            
            // A tree over n luminaires has n-1 links, so the search can stop; the helper lists are
            // cleared. With one luminaire or none this is never reached and the result is empty.
            if (linked.size()==luminaires.size()-1){
                for(Link l: linked)
                    l.connections = null;
                break;
            }
        }
        
        return linked;       
    }
    
    /**
     * With checkMissingLinks false, only loops are rejected, so a partial graph is allowed while
     * the user is editing. With true, every luminaire must be reachable from the first link's l1.
     * Loops are looked for in every group of linked luminaires, not only in the first link's.
     */
    private boolean isGraphValid(Boolean checkMissingLinks){
        boolean result = false;
        ArrayList<Luminaires> visitedLuminaires = new ArrayList<>();
        
        // Without links, the graph is only invalid when full coverage is required and there are at
        // least two luminaires.
        if (linked.isEmpty()){  //no links
            if (site.getLuminaires().size()>1 && checkMissingLinks){
                Helpers.showMessage(getString(R.string.add_luminaire_missing_link), getActivity());
                TimberLog.addMessage("Not all luminaires are linked!");
            }else
                result = true;
        }else{
            // Example: links A/B and B/C. The search visits A, B, C without revisiting anything,
            // so there is no loop, and 3 visited of 3 passes the full check. Adding C/A reaches A
            // again from C, which is a loop.
            Luminaires start = linked.get(0).l1;
            boolean loop = findLoop(start, null, visitedLuminaires);
            // visitedLuminaires keeps only the first group for the coverage count, while the copy
            // grows as the other groups are searched for loops.
            ArrayList<Luminaires> visitedGroups = new ArrayList<>(visitedLuminaires);
            for (Link l : linked)
                if (!loop && !visitedGroups.contains(l.l1))
                    loop = findLoop(l.l1, null, visitedGroups);
            if (loop){
                Helpers.showMessage(getString(R.string.add_luminaire_loop), getActivity());
                TimberLog.addMessage("Network graph contains loop!");
            }else{
                if (!checkMissingLinks||visitedLuminaires.size() == site.getLuminaires().size())
                    result = true;
                else{
                    Helpers.showMessage(getString(R.string.add_luminaire_missing_link), getActivity());
                    TimberLog.addMessage("Not all luminaires are linked!");
                }
            }
        }
        return result;
    }
    
    /**
     * Depth-first search that reports a loop when it reaches an already visited luminaire. The
     * link it arrived by is excluded, so walking back along it does not count. Two links between
     * the same pair, such as A/B and B/A, are not equal under Link.equals and so count as a loop.
     */
    private boolean findLoop(Luminaires lum, Link link, ArrayList<Luminaires> visitedLuminaires){        
        if (!visitedLuminaires.contains(lum)){
            visitedLuminaires.add(lum);
            for (Link l : getConnectedLinks(lum, link))
                if (findLoop((lum.getMacAddress().equals(l.l1.getMacAddress()))?l.l2:l.l1, l, visitedLuminaires))
                    return true;
            return false;
        }
        else
            return true;
    }
    
    /**
     * Links touching currentLum, except the one matching currentLink by ordered MAC pair; a null
     * currentLink excludes nothing.
     */
    private ArrayList<Link> getConnectedLinks(Luminaires currentLum, Link currentLink){
        ArrayList<Link> ConnectedLinks = new ArrayList<>();
        for (Link link: linked){
            if (!(link).equals(currentLink) && (link.l1.getMacAddress().equals(currentLum.getMacAddress()) || link.l2.getMacAddress().equals(currentLum.getMacAddress())))
                ConnectedLinks.add(link);
        }
        return ConnectedLinks;
    }
    /**
     * The link string is only logged; saveLinks rebuilds it after uploadLuminaires finishes. The
     * recently added mark and failedUnits are cleared and the layout updated straight away, before
     * any server answer, and leaving config mode also clears linkChanges at once.
     */
    private void saveNetworkGraph(Boolean stayInConfigMode, Boolean startDistribution){
        String links="";
        for(Link l:linked){
            if (links.length()>0)
                links+=",";
            links+=l.l1.getMacAddress()+"/"+l.l2.getMacAddress();
        }
        TimberLog.addMessage("Links: "+links);
        uploadLuminaires(startDistribution);
        recentlyAddedLuminaireMac = null;
        failedUnits.clear();
        updateMarkers();
        updateModeLayout(stayInConfigMode, true);
    }

    
    /**
     * States that decide how callback reads dongle answers; IDLE handles none of the command keys.
     */
    private final int IDLE = 0;
    private final int INDICATE = 1;
    private final int CONFIGURE = 2;
    private final int DISTRIBUTE = 3;
    private int state = IDLE;    
    
    /**
     * Ok answers counted for CUnit and CLink; reaching the luminaire count or the link count moves
     * distribution on. Reset in distributeNetwork.
     */
    private int units;
    private int links; 
    /**
     * Unit ids whose markers get the "_failed" icon suffix; static, and cleared whenever the graph
     * is saved.
     */
    static ArrayList<Integer> failedUnits = new ArrayList<>();
 
    /**
     * Share of luminaires no longer marked invalid, for example 10 luminaires with 3 still invalid
     * gives 70. An empty site, or more invalid MACs than luminaires, gives 0.
     */
    private int calcDistributionPercent(){
        int percent = 0;
        if (site.getLuminaires().size() != 0 && invalidMarkers.size() <= site.getLuminaires().size()){
            int unitsDone = site.getLuminaires().size() - invalidMarkers.size();
            percent = (int)(100 * ((double)unitsDone/site.getLuminaires().size()));
        }
        return percent;
    }
       
    /**
     * Updates the percentage, then waits while any graph end (a luminaire with exactly one link)
     * is still invalid. Once all ends are reached: any STATUS_FAIL finishes as failed; otherwise
     * luminaires still unknown become successes and the site status is posted, and its response
     * finishes the run.
     */
    private void updateDistributionStatus(){
        if (linking){
            getTextView(R.id.distribution_bar_text).setText(getString(R.string.site_distributing_network) + String.format(" %d%%", calcDistributionPercent()));
            for(Luminaires end : getGraphEnds())
                if (invalidMarkers.contains(end.getMacAddress()))
                    return;
            
            linking = false;
            success = true;
            ArrayList<Luminaires> noStatusLuminaires = new ArrayList<>();
            for(Luminaires luminaire : site.getLuminaires()) {
                if (luminaire.getStatus() == STATUS_FAIL){
                    success = false;
                    // Stopping at the first failure leaves noStatusLuminaires incomplete, but it
                    // is only used on success.
                    break;
                }
                if (luminaire.getStatus() == STATUS_UNKNOWN)
                    noStatusLuminaires.add(luminaire);
            }
            
            if (success) {
                for (Luminaires noStatusLuminaire : noStatusLuminaires)
                    setLuminaireStatus(noStatusLuminaire, STATUS_SUCCESS);
                saveSiteStatus(DataHandler.getSelectedSite().getId(), STATUS_SUCCESS);
                return;
            }

            distributionFinished(success);
        }
    }
    
    /**
     * Restores the edit and lock buttons, clears invalid marks, shows the result and allows back
     * navigation again, which NDSt had blocked.
     */
    private void distributionFinished(boolean success){
        linking = false;
        state = IDLE;
        getView(R.id.distribution_bar).setVisibility(View.GONE);
        getView(R.id.site_map_add_btn).setVisibility(View.VISIBLE);
        getView(R.id.site_map_lgen).setVisibility(View.VISIBLE);
        getView(R.id.site_map_ldist).setVisibility(View.VISIBLE);
        getView(R.id.site_map_llock).setVisibility(View.VISIBLE);
        invalidMarkers.clear();
        invalidateMarkers();
        TimberLog.addMessage(String.format("Network distribution %s", success?"complete":"failed"));
        new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.site_distribute_network_title))
            .setPositiveButton(getString(R.string.ok), null)
            .setMessage(success?getString(R.string.site_distribute_network_success):getString(R.string.site_distribute_network_fail))
            .create().show();
        setBlockGoBack(false);
    }
    
    /**
     * Counts the links touching each luminaire and returns those with exactly one. For a chain
     * A-B-C the ends are A and C; with no links the list is empty.
     */
    private ArrayList<Luminaires> getGraphEnds(){
        HashMap<Luminaires, Integer> lumCount = new HashMap<>();
        ArrayList<Luminaires> ends = new ArrayList<>();
        for(Link link : linked){
            if (lumCount.containsKey(link.l1))
                lumCount.put(link.l1, lumCount.get(link.l1) + 1);
            else
                lumCount.put(link.l1, 1);

            if (lumCount.containsKey(link.l2))
                lumCount.put(link.l2, lumCount.get(link.l2) + 1);
            else
                lumCount.put(link.l2, 1);
        }

        Iterator<Map.Entry<Luminaires, Integer>> it = lumCount.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Luminaires, Integer> pair = it.next();
            if (pair.getValue() == 1)
                ends.add(pair.getKey());
        }
        return ends;
    }
    
    /**
     * Luminaires directly linked to the given one, matched by MAC.
     */
    private ArrayList<Luminaires> getNeighbours(Luminaires luminaire){
        ArrayList<Luminaires> neighbours = new ArrayList<>();
        for (Link link : linked){
            if (link.l1.getMacAddress().equals(luminaire.getMacAddress()))
                neighbours.add(link.l2);
            else if (link.l2.getMacAddress().equals(luminaire.getMacAddress()))
                neighbours.add(link.l1);
        }
        return neighbours;
    }
    
    /**
     * A success is never overwritten and an unchanged status is not resent, so a timeout reported
     * after a success changes nothing.
     */
    private void setLuminaireStatus(final Luminaires luminaire, final int status){
        if (luminaire.getStatus() == STATUS_SUCCESS || luminaire.getStatus() == status)
            return;
        luminaire.setStatus(status);
        saveLuminaireStatus(luminaire, status);

    }
    
    /**
     * Posts the status with no feedback; on error it logs and tries again after one second,
     * repeating until the server accepts.
     */
    private void saveLuminaireStatus(final Luminaires luminaire, final int status){
        LuminairePostParser parser = new LuminairePostParser();
        DataFetcher.LuminairePostFetch(new LuminairePostRequestParams(site.getId(), luminaire.getId(), status, DataHandler.getLogin().getId()), parser, DataHandler.getDataController(),
                    new FetcherDelegate<LuminairePostParser>(parser) {
                        @Override
                        protected void onResponse(LuminairePostParser responsebject) {
                        }

                        @Override
                        protected void onError(int error, String errorString) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    saveLuminaireStatus(luminaire, status);
                                }
                            }, 1000);
                            TimberLog.addMessage("Saving distribution status failed: " + errorString);
                        }
        });
    }
    
    /**
     * Success finishes the distribution as successful. On error the user can retry, or finish
     * anyway with a toast that the status was not stored.
     */
    private void saveSiteStatus(final String siteId, final int status){
        SiteStatusPostParser parser = new SiteStatusPostParser();
        DataFetcher.SiteStatusPost(new SiteStatusPostRequestParams(siteId, status, DataHandler.getLogin().getId()), parser, DataHandler.getDataController(),
                new FetcherDelegate<SiteStatusPostParser>(parser) {
                    @Override
                    protected void onResponse(SiteStatusPostParser responseObject) {
                        distributionFinished(true);
                    }

                    @Override
                    protected void onError(int error, String errorString) {
                        new AlertDialog.Builder(getActivity())
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    saveSiteStatus(siteId, status);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    distributionFinished(true);
                                    showToast(R.string.site_network_distribution_status_wasnt_saved);
                                }
                            })
                            .setMessage(R.string.site_not_possible_to_save_distribution_status)
                            .setCancelable(false)
                            .create().show();
                    }
        });
    }

    /**
     * True when every luminaire ended with STATUS_SUCCESS or STATUS_FAIL; an empty site counts as
     * distributed.
     */
    private boolean isNetworkDistributed(){
        boolean allDistributed = true;
        for (Luminaires luminaire:site.getLuminaires())
            if (luminaire.getStatus()!=STATUS_SUCCESS && luminaire.getStatus()!=STATUS_FAIL){
                allDistributed = false;
                break;
            }

        return allDistributed;
    }
    
    /**
     * Sends the unit count and the default transmit timeout in one dongle packet; a
     * NullPointerException from building or sending it is swallowed and nothing is sent.
     */
    private void initDongle(){
        try {
            if (site.getLuminaires().size()>0)
                TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDUnits,
                                    site.getLuminaires().size()),
                                    TorvinoCommand.write(TorvinoCommand.CommandKey.DDTransTo, DongleService.DONGLE_TIMEOUT_DEFAULT_DS)));
        }catch(NullPointerException e){}
        
    }
    
    /**
     * Dongle answers arrive here. A successful connect on a distributed network may first prompt
     * for fetching settings; otherwise the answer is handled by the current state. Every handled
     * answer ends by refreshing the device bar, markers and list.
     */
    @Override
    public void callback(TorvinoCommand.CommandKey commandKey, TorvinoCommand.Command command, TorvinoCommand.Packet packet){
        // Short-circuiting means DataHandler.settingsFetched() is only queried once the earlier
        // checks pass; storing it in settingsFetched keeps the prompt from repeating, and
        // answering no sets the flag too.
        if (commandKey.equals(TorvinoCommand.CommandKey.DDvCon)&& command.Rsp.equalsIgnoreCase("Ok") && !settingsFetched && isNetworkDistributed() && !linking
                && !(settingsFetched = DataHandler.settingsFetched())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.site_settings))
                    .setMessage(R.string.would_you_like_to_fetch_settings)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            state = IDLE;
                            addFragment(new FrgFetchSiteSettings());
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            settingsFetched = true;
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        }else{
            switch(state){
                case INDICATE:
                    switch(commandKey){
                        // Connects to the first scanned device that belongs to the site, in scan
                        // order; if none is seen, the indicate target is marked invalid and the
                        // state goes idle.
                        case DScLi:
                            Boolean found = false;
                            for(TorvinoCommand.Device device : TorvinoCommand.getDevices()){
                                for (Luminaires l : site.getLuminaires())
                                    if (device.MAC.equalsIgnoreCase(l.getMacAddress())){
                                        DongleCommands.connect(device);
                                        found = true;
                                        break;
                                    }
                                if (found)
                                    break;
                            }
                            if (!found){
                                Helpers.showMessage(getString(R.string.site_scan_error), getActivity());
                                if (indicate_lamp!=null && !invalidMarkers.contains(indicate_lamp.getMacAddress()))
                                    invalidMarkers.add(indicate_lamp.getMacAddress());
                                state = IDLE;
                            }
                            break;
                            
                        case DDvCon: 
                            if (command.Rsp.equalsIgnoreCase("Ok")){
                                // The current device is addressed without an id; any other
                                // selected luminaire is addressed by unit id through the connected
                                // one.
                                if (selectedMacs.get(0).equals(TorvinoCommand.getCurrentDevice().MAC))
                                    TorvinoCommand.setOne();
                                else
                                    TorvinoCommand.setOne(DataHandler.getLuminaire(selectedMacs.get(0)).getUnitId());
                                // Asks the addressed luminaire to indicate with 5; a non-Ok answer
                                // falls back to LIndi with the same value.
                                TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.LIndiR, 5)));
                            }else if(isNetworkDistributed()){
                                DongleCommands.scan(site.getLuminaires().get(0).getChannel());
                                
                            }else{
                                showToast(R.string.luminaire_connect_error);
                                if (indicate_lamp!=null && !invalidMarkers.contains(indicate_lamp.getMacAddress()))
                                    invalidMarkers.add(indicate_lamp.getMacAddress());
                                state = IDLE;
                            }
                                
                            break;
                            
                        case LIndiR:
                            if (command.Rsp.equalsIgnoreCase("Ok")){
                                if (indicate_lamp!=null && invalidMarkers.contains(indicate_lamp.getMacAddress()))
                                    invalidMarkers.remove(indicate_lamp.getMacAddress());
                                state = IDLE;
                            }else{
                                TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.LIndi, 5)));
                            }
                            break;
                            
                        case LIndi:
                            state = IDLE;
                            if (command.Rsp.equalsIgnoreCase("Ok")){
                                if (indicate_lamp!=null && invalidMarkers.contains(indicate_lamp.getMacAddress()))
                                    invalidMarkers.remove(indicate_lamp.getMacAddress());
                            }else{
                                if (indicate_lamp!=null && !invalidMarkers.contains(indicate_lamp.getMacAddress()))
                                    invalidMarkers.add(indicate_lamp.getMacAddress());
                                showToast(R.string.luminaire_connect_error);
                            }
                            break;
                    }
                    break;
                case CONFIGURE:
                    switch(commandKey){
                        // Same scan handling as INDICATE, without marking anything invalid;
                        // addressing was already set by setSelectionOnDongle in configureBtn.
                        case DScLi:
                            Boolean found = false;
                            for(TorvinoCommand.Device device : TorvinoCommand.getDevices()){
                                for (Luminaires l : site.getLuminaires())
                                    if (device.MAC.equalsIgnoreCase(l.getMacAddress())){
                                        DongleCommands.connect(device);
                                        found = true;
                                        break;
                                    }
                                if (found)
                                    break;
                            }
                            if (!found){
                                state = IDLE;
                                Helpers.showMessage(getString(R.string.site_scan_error), getActivity());
                            }
                            break;
                            
                        case DDvCon: 
                            state = IDLE;
                            if (command.Rsp.equalsIgnoreCase("Ok"))
                                addFragment(new FrgLightConfig());
                            else
                                showToast(R.string.comm_error);
                            break;
                    }
                    break;
                    
                case DISTRIBUTE:
                    switch(commandKey){
                        // The first scanned device belonging to the site becomes the connection
                        // point; return skips the refresh at the end of callback.
                        case DScLi:
                            for (TorvinoCommand.Device device : TorvinoCommand.getDevices())
                                for (Luminaires l : site.getLuminaires())
                                    if (device.MAC.equalsIgnoreCase(l.getMacAddress())){
                                        distributeNetwork(device);
                                        return;
                                    }
                            Helpers.showMessage(getString(R.string.site_scan_error), getActivity());
                            state = IDLE; 
                            break;
                        
                        case DDvCon:
                            // After a successful connect the network table is cleared with CClear;
                            // a failed connect ends the distribution.
                            if (command.Rsp.equalsIgnoreCase("Ok"))
                                TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.CClear)));
                            else
                                distributionFinished(false);
                            break;
                            
                        case CClear:
                                // The linking checks drop late answers that arrive after
                                // distributionFinished.
                                if (linking){
                                    if ("Ok".equalsIgnoreCase(command.Rsp)){
                                        ArrayList<TorvinoCommand.Command> commands = new ArrayList<>();
                                        // One CUnit per luminaire (unit id and MAC), all sent in a
                                        // single packet.
                                        for(Luminaires l: site.getLuminaires())
                                            commands.add(TorvinoCommand.write(TorvinoCommand.CommandKey.CUnit, l.getUnitId(), l.getMacAddress()));
                                        if (commands.size()>0)
                                            TorvinoCommand.send(TorvinoCommand.packet(commands.toArray(new TorvinoCommand.Command[commands.size()])));
                                    }else
                                        distributionFinished(false);
                                }
                            break;

                        case CUnit:
                            if (linking){
                                if ("Ok".equalsIgnoreCase(command.Rsp)){
                                    units++;
                                    // Example: with 5 luminaires the fifth Ok sends every link as
                                    // CLink unit-id pairs; with no links it goes straight to
                                    // CSave.
                                    if (units == site.getLuminaires().size()){
                                        ArrayList<TorvinoCommand.Command> commands = new ArrayList<>();
                                        for(Link l: linked)
                                            commands.add(TorvinoCommand.write(TorvinoCommand.CommandKey.CLink, l.l1.getUnitId(), l.l2.getUnitId()));
                                        if (commands.size()>0)
                                            TorvinoCommand.send(TorvinoCommand.packet(commands.toArray(new TorvinoCommand.Command[commands.size()])));
                                        else
                                            TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.CSave)));
                                    }
                                }else
                                    distributionFinished(false);
                            }
                            break;
                            
                        case CLink:
                            if (linking){
                                if ("Ok".equalsIgnoreCase(command.Rsp)){
                                    links++;
                                    // When every link has been acknowledged the configuration is
                                    // saved with CSave, which leads to DDUnits and then NDSt.
                                    if (links == linked.size()){
                                        TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.CSave)));
                                    }
                                }else
                                    distributionFinished(false);
                                
                            }break;
                            
                        case CSave:
                            if (linking) {
                                if ("Ok".equalsIgnoreCase(command.Rsp)) {
                                    TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.write(TorvinoCommand.CommandKey.DDUnits, site.getLuminaires().size())));
                                } else
                                    distributionFinished(false);
                            }
                            break;

                        case DDUnits:
                            if (linking) {
                                if ("Ok".equalsIgnoreCase(command.Rsp)) {
                                    TorvinoCommand.send(TorvinoCommand.packet(TorvinoCommand.write(TorvinoCommand.CommandKey.NDSt, 0)));
                                }else
                                    distributionFinished(false);
                            }
                            break;
                        
                        case NDSt:
                            if (linking){
                                if ("Ok".equalsIgnoreCase(command.Rsp)){
                                    // From here distribution runs on the network side, so back
                                    // navigation is blocked until distributionFinished.
                                    setBlockGoBack(true);
                                    // The first id in the NDSt answer is the bridge unit: every
                                    // other luminaire starts invalid, and the bridge is marked
                                    // successful at once.
                                    int bridge_id = command.Ids.get(0);  
                                    invalidMarkers.clear();
                                    for(Luminaires luminaire : site.getLuminaires())
                                        invalidMarkers.add(luminaire.getMacAddress());
                                    getView(R.id.distribution_bar).setVisibility(View.VISIBLE);
                                    invalidMarkers.remove( getLuminaire(bridge_id).getMacAddress());
                                    getTextView(R.id.distribution_bar_text).setText(getString(R.string.site_distributing_network) + String.format(" %d%%", calcDistributionPercent()));
                                    setLuminaireStatus(getLuminaire(bridge_id), STATUS_SUCCESS);
                                    invalidateMarkers();
                                }else{
                                    distributionFinished(false);
                                }
                            }
                            break;
                            
                        case NDDone:
                            if (linking){
                                // The unit id arrives as a Double in the value map and is
                                // truncated to int.
                                int id = ((Double) command.Vals.get(0).get("Id")).intValue();
                                // A finished unit marks itself and each of its linked neighbours
                                // successful, then the end check runs.
                                invalidMarkers.remove( getLuminaire(id).getMacAddress());
                                setLuminaireStatus(getLuminaire(id), STATUS_SUCCESS);
                                ArrayList<Luminaires> neighbours = getNeighbours(getLuminaire(id));
                                
                                for(Luminaires neighbour : neighbours){
                                    invalidMarkers.remove( neighbour.getMacAddress());
                                    setLuminaireStatus(neighbour, STATUS_SUCCESS);
                                }
                                
                                updateDistributionStatus();
                                invalidateMarkers();
                                
                            }
                            break;
                            
                        case NDTO:
                            if (linking){
                                // A timed-out unit stops counting as pending but gets STATUS_FAIL,
                                // unless it already succeeded, so the run can finish and report
                                // failure.
                                int id = ((Double) command.Vals.get(0).get("Id")).intValue();
                                invalidMarkers.remove( getLuminaire(id).getMacAddress());
                                setLuminaireStatus(getLuminaire(id), STATUS_FAIL);
                                updateDistributionStatus();
                                invalidateMarkers();
                            }
                            break;
                            
                    }
                    break;
            }
            
            updateBar();
            invalidateMarkers();
            adapter.notifyDataSetChanged();
        }
    }
 
    /**
     * Handles DongleService notifications; other actions are ignored.
     */
    @Override
    public void update(int action){
        switch(action){
            // A command timeout aborts a distribution that is running, reporting it as failed.
            case DongleService.COMMAND_TIMEOUT:
                if (linking)
                    distributionFinished(false);
                break;
        }
    }
    
    /**
     * Handles GpsService notifications; other actions are ignored.
     */
    @Override
    public void updateGps(int action){
        switch(action){
            // A GPS update forwards the latest fix to the map's location layer.
            case GpsService.GPS_UPDATED:
                if (mListener != null)
                    mListener.onLocationChanged(GpsService.lastLocation);
                break;
        }
    }
}
