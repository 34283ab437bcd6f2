/*
 * Hosts the app's single fragment container and connects it to two background services.
 * DongleService is bound and listened to from the first onStart until onDestroy, while GpsService
 * is bound and listened to only between onStart and onStop. Status broadcasts from both services
 * go first to whichever SCFragment is current, and are then turned into progress alerts, toasts or
 * banners here. Command replies and the bound dongle service are handed to TorvinoCommand. When
 * Bluetooth is off, at start or later, a system enable prompt opens, and its result decides which
 * fragment follows; connectivity changes, tracked only while resumed, toggle a no-internet banner
 * and the static noInternet flag.
 */
package dk.torvino.configapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import dk.torvino.TimberLog;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.configapp.fragment.FrgChooseDevice;
import dk.torvino.configapp.fragment.FrgLogin;
import dk.torvino.configapp.fragment.FrgModeSelect;
import dk.torvino.configapp.fragment.SCFragment;
import dk.torvino.configapp.gpsservice.GpsService;
import dk.torvino.service.DongleService;

import velrolor.helpers.IDAnimation;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener
{
    /**
     * Request code for the Bluetooth enable prompt raised from onStart and from
     * BluetoothStateReceiver; any result for it clears dongleDisconnected in onActivityResult.
     */
    final int REQUEST_ENABLE_BT = 1895;
    /**
     * Public request code for an enable prompt that should lead to device scanning;
     * onActivityResult opens FrgChooseDevice only when the user accepts.
     */
    public static final int REQUEST_ENABLE_BT_AND_SCAN = 1896;

    /**
     * Static so other classes can read connectivity without a reference to the activity; written
     * only by networkAvailable and networkUnavailable.
     */
    public static boolean noInternet = false;
    /**
     * Created in onCreate but registered for connectivity broadcasts only between onResume and
     * onPause.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Non-null while the exit toast from a first back press is pending; a second press in that
     * window exits.
     */
    Toast backToast;

    /**
     * Makes repeated onStart calls bind DongleService and register dongleReceiver only once; both
     * are released in onDestroy, not onStop.
     */
    boolean bound = false;

    /* Dongle disconnected prompt helper */
    boolean dongleDisconnected = false;

    private DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    RelativeLayout mDrawerPane;
    /**
     * Position in this list is the position that selectItemFromDrawer switches on.
     */
    ArrayList<NavItem> mNavItems = new ArrayList<>();

    /* Dongle service */
    BroadcastReceiver dongleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing ACTION extra reads as -1. Each action reaches the current fragment's
            // update first, and only then is mapped to alerts or toasts below.
            int action = intent.getIntExtra("ACTION",-1);
            if(SCFragment.currentFragment() != null)
            {
                SCFragment.currentFragment().update(action);
            }
            switch(action) {
                case DongleService.CONNECTED:
                    SCFragment.hideAlert();
                    break;
                case DongleService.DISCONNECTED:
                    // The toast appears once per disconnect; the flag stays set until a Bluetooth
                    // enable prompt returns, and while it is set onStart asks to enable Bluetooth
                    // again.
                    if (dongleDisconnected == false) {
                        dongleDisconnected = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.dongle_disconnected), Toast.LENGTH_LONG).show();
                        TimberLog.addMessage("Dongle disconnected");
                    }
                    break;
                case DongleService.DISCOVERING_SERVICES:
                    SCFragment.hideAlert();

                    // The progress alert is shown only if the current fragment opts in through
                    // showAlerts; otherwise it just stays hidden.
                    if (SCFragment.currentFragment() != null && SCFragment.currentFragment().showAlerts())
                        SCFragment.showAlert(getString(R.string.main_discovering_services));
                    break;
                case DongleService.RESPONSE:
                    try
                    {
                        // Any exception while handling the reply is logged with its stack trace
                        // and swallowed, so the alert below is still hidden.
                        TorvinoCommand.handleReturn(intent.getStringExtra("COMMAND"));
                    }
                    catch (Exception ex)
                    {
                        TimberLog.addMessage("fail:" + Arrays.toString(ex.getStackTrace()));
                        ex.printStackTrace();
                    }
                    SCFragment.hideAlert();

                    break;
                case DongleService.CONNECTING:
                    if (SCFragment.currentFragment() != null && SCFragment.currentFragment().showAlerts())
                    {
                        SCFragment.showAlert(getString(R.string.main_connecting));
                    }
                    else
                    {
                        SCFragment.hideAlert();
                    }
                    break;
                case DongleService.SENDING:
                    if (SCFragment.currentFragment() != null && SCFragment.currentFragment().showAlerts())
                    {
                        // The COMMAND extra carries the outgoing packet as JSON; its Cmds, Op and
                        // Tck fields choose the wording of the alert.
                        TorvinoCommand.Packet packet = new Gson().fromJson(intent.getStringExtra("COMMAND"),TorvinoCommand.Packet.class);
                        StringBuilder transmission = new StringBuilder();

                        boolean alertOff = false;
                        // Only the first command of the packet decides the message
                        for (TorvinoCommand.Command c : packet.Cmds)
                        {
                            // Digits and asterisks in the command name become X, so numbered
                            // variants share one CommandKey constant, e.g. a name Ab12 becomes
                            // AbXX; the result must match a constant exactly, since valueOf throws
                            // otherwise.
                            switch (TorvinoCommand.CommandKey.valueOf(c.Cmd.replaceAll("[*0-9]", "X")))
                            {
                                case CClear:
                                case CSave:
                                case CUnits:
                                case CLink:
                                    transmission.append(getString(R.string.main_sending_network_grap));
                                    break;
                                case NDSt:
                                    transmission.append(getString(R.string.main_starting_distribution));
                                    break;
                                case DDSt:
                                case DScSt:
                                    transmission.append(getString(R.string.main_scanning));
                                    break;
                                case DDvCon:
                                    transmission.append(getString(R.string.main_connecting));
                                    break;
                                default:
                                    // Commands without their own message are worded by operation:
                                    // Set reads as retrying when the packet's Tck is RetrySetting
                                    // or RetryPreset and as sending otherwise, and any other Op
                                    // reads as retrieving.
                                    if (c.Op.equalsIgnoreCase("Set"))
                                    {
                                        if (packet.Tck.equalsIgnoreCase("RetrySetting") || packet.Tck.equalsIgnoreCase("RetryPreset"))
                                        {
                                            transmission.append(getString(R.string.main_retrying));
                                        }
                                        else
                                        {
                                            transmission.append(getString(R.string.main_sending_information));

                                        }
                                    }
                                    else
                                    {
                                        transmission.append(getString(R.string.main_retrieving_information));
                                    }

                                    break;
                            }
                            break;
                        }

                        if(!alertOff)
                        {
                            SCFragment.showAlert(transmission.toString());
                        }
                    }
                    else
                    {
                        SCFragment.hideAlert();
                    }
                    break;
                // Both timeouts drop the progress alert before the toast, so it does not stay on
                // screen after the failure.
                case DongleService.COMMAND_TIMEOUT:
                    SCFragment.hideAlert();
                    Toast.makeText(getApplicationContext(), getString(R.string.comm_timeout), Toast.LENGTH_LONG).show();
                    break;
                case DongleService.CONNECT_TIMEOUT:
                    SCFragment.hideAlert();
                    Toast.makeText(getApplicationContext(), getString(R.string.connect_timeout), Toast.LENGTH_LONG).show();

                    TimberLog.addMessage("Connect to dongle timeout");
                    break;
                default:
                    break;
            }
        }
    };

    /* GPS service */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // As with the dongle, the fragment sees the action first; the activity then shows the
            // GPS-disabled bar on disconnect and hides it on connect.
            int action = intent.getIntExtra("ACTION",-1);
            if(SCFragment.currentFragment() != null)
            {
                SCFragment.currentFragment().updateGps(action);
            }
            switch(action) {
                case GpsService.GPS_CONNECTED:
                findViewById(R.id.gps_signal_disabled_bar).setVisibility(View.GONE);
                    break;
                case GpsService.GPS_DISCONNECTED:
                findViewById(R.id.gps_signal_disabled_bar).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /* Receiver that prompts the user to turn bluetooth back on when it is switched off */
    private final BroadcastReceiver BluetoothStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing state extra reads as ERROR and is ignored. Only STATE_OFF reopens the
                // prompt, reusing REQUEST_ENABLE_BT so that its result is handled like the one
                // from onStart.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Hands the bound DongleService to TorvinoCommand. When the service disconnects, it is
            // set back to null, so anything sending commands must cope with having no service.
            TorvinoCommand.setService(((DongleService.ServiceBinder)iBinder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            TorvinoCommand.setService(null);
        }
    };

    /**
     * The callbacks do nothing; the binding keeps GpsService created while the activity is
     * started, as BIND_AUTO_CREATE does for a bound service.
     */
    ServiceConnection gpsServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TorvinoCommand and the logger are initialised before any fragment is created, so the
        // first fragment can already send commands and log.
        TorvinoCommand.init(this);

        TimberLog.start();
        Fabric.with(this, new Crashlytics());

        Config.init(this);

        // The listener is attached now, while registration for broadcasts waits for onResume.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        setContentView(R.layout.act_main);

        // On recreation the fragment manager restores the previous fragment, so FrgLogin is added
        // only on a fresh start.
        if(savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.main_fragment_view, new FrgLogin()).commit();


        findViewById(R.id.topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initSideMenu();
    }

    @Override
    protected void onStart(){
        super.onStart();

        findViewById(R.id.topbar_btn).setVisibility(View.INVISIBLE);
        hideSplash();

        // Prompts when the device has no adapter, the adapter is off, or the dongle has dropped
        // since the last prompt; the answer arrives in onActivityResult under REQUEST_ENABLE_BT.
        if (BluetoothAdapter.getDefaultAdapter() == null ||
                !BluetoothAdapter.getDefaultAdapter().isEnabled() || dongleDisconnected == true) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // onStop leaves this binding and receiver in place, so dongle broadcasts still arrive
        // while the activity is in the background.
        if(!bound) {
            bound = true;
            bindService(new Intent(this, DongleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            LocalBroadcastManager.getInstance(this).registerReceiver(dongleReceiver, new IntentFilter("dk.torvino.service.DongleService"));
        }

        // Bound on every start and released in onStop, so each bind here pairs with one unbind
        // there.
        bindService(new Intent(this, GpsService.class), gpsServiceConn, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsReceiver, new IntentFilter("dk.torvino.configapp.gpsservice"));

        // A system broadcast, so it is registered on the context rather than through
        // LocalBroadcastManager; onStop unregisters it.
        registerReceiver(BluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        TimberLog.addMessage("App maximized");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes what onStart sets up on every start; the dongle binding and dongleReceiver are
        // left for onDestroy.
        unbindService(gpsServiceConn);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsReceiver);
        unregisterReceiver(BluetoothStateReceiver);
        TimberLog.addMessage("App minimized");
    }

    @Override
    public void onBackPressed() {
        // The current fragment can veto back navigation through getBlockGoBack, in which case the
        // press does nothing.
        if(((SCFragment)getFragmentManager().findFragmentById(R.id.main_fragment_view)).getBlockGoBack() == false) {
            // With an empty back stack, the first press shows an exit toast and clears backToast
            // after 2000 ms; a second press within that time finishes the activity and ends the
            // process.
            if(getFragmentManager().getBackStackEntryCount() == 0) {
                if (backToast != null) {
                    backToast.cancel();
                    backToast = null;
                    super.onBackPressed();
                    finish();
                    System.exit(0);
                }
                else {
                    backToast = Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT);
                    backToast.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            backToast = null;
                        }
                    }, 2000);
                }
            }
            else {
                // Otherwise the press pops one fragment from the back stack.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_ENABLE_BT)
        {
            dongleDisconnected = false; // User has been asked to turn on bluetooth

            // With data already loaded, the current fragment moves on to mode selection, whatever
            // the user answered in the prompt.
            if(DataHandler.getData() != null)
            {
                ((SCFragment)getFragmentManager().findFragmentById(R.id.main_fragment_view)).setFragment(new FrgModeSelect());
            }
        }
        else if (requestCode == REQUEST_ENABLE_BT_AND_SCAN)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                ((SCFragment)getFragmentManager().findFragmentById(R.id.main_fragment_view)).addFragment(new FrgChooseDevice());
            }
        }
    }


    @Override
    public void onDestroy() {
        // The dongle service is unbound and stopped outright, so it does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dongleReceiver);
        if (bound)
            unbindService(serviceConnection);
        stopService(new Intent(this, DongleService.class));
        super.onDestroy();
    }

    @Override
    public void networkAvailable()
    {
        // Hides the no-internet banner and clears the static flag; networkUnavailable does the
        // reverse.
        findViewById(R.id.internet_access).setVisibility(View.GONE);
        noInternet = false;
    }

    @Override
    public void networkUnavailable()
    {
        findViewById(R.id.internet_access).setVisibility(View.VISIBLE);
        noInternet = true;
    }

    private void initSideMenu()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if ("partnerbrand".equalsIgnoreCase("basebrand"))
        {
            mDrawerPane = (RelativeLayout) findViewById(R.id.drawerPane);
            mDrawerList = (ListView) findViewById(R.id.navList);

            mNavItems.add(new NavItem(R.drawable.icon_info));

            DrawerListAdapter adapter = new DrawerListAdapter(this, mNavItems);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id
                ) {
                    selectItemFromDrawer(position);
                }
            });
        }
        else
        {
            // Locked closed, the drawer cannot be opened by a swipe.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void selectItemFromDrawer(int position)
    {
        // Position 0 opens the manual in a browser at the heading named by the current fragment's
        // getManualTag; the drawer closes afterwards whatever the position.
        switch(position)
        {
            case 0:
                String url = "https://docs.example/document/d/manual/view?fd=true#heading=h." + SCFragment.currentFragment().getManualTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
        mDrawerLayout.closeDrawer(mDrawerPane);
    }

    public void openDrawer()
    {
        mDrawerLayout.openDrawer(3);
    }

    /**
     * Fades the splash out once. It acts only while the splash is not GONE and has no animation
     * running; it waits 1000 ms, fades alpha from 1 to 0 over 500 ms, then sets the splash GONE.
     * Since onStart calls it on every start, these checks keep a finished or running fade from
     * starting again.
     */
    void hideSplash()
    {

        final View splash = findViewById(R.id.main_splash);
        if(splash.getVisibility() != View.GONE && splash.getAnimation() == null)
        {
            splash.setVisibility(View.VISIBLE);
            splash.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screenHeight = displaymetrics.heightPixels;

                    Animation sharedAnimation  = new IDAnimation().addAlpha(1,0).setSharedDuration(500).setSharedAnimationListener(new IDAnimation.IDAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            splash.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            splash.setVisibility(View.GONE);

                        }
                    }).getAnimation();

                    splash.startAnimation(sharedAnimation);
                }
            },1000);

        }

    }
}
