/*
 * Keeps one Bluetooth LE link at a time and a first-in, first-out queue of packets for it. Scan
 * results that advertise SERVICE_UUID fill scannedDevices, and connectTo opens a GATT link. The
 * link moves through service discovery and the enabling of notifications before ready is set. send
 * queues a packet, next starts one only when no earlier packet still waits for its reply, and
 * writeNext pushes its bytes one chunk per write callback. receive splits notified bytes at '\n',
 * which ends the wait, and readTimeout ends it when no reply comes; onLink drops every GATT
 * callback that does not belong to the live gatt.
 */
package dk.torvino.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import dk.pelnodex.senecoservice.R;

/**
 * Started and bound service that holds the Bluetooth LE link to a dongle. It scans for dongles on its
 * own, connects to the one chosen and sends packets one at a time, reporting through local broadcasts
 * with action BROADCAST; the ACTION extra holds one of the codes below, COMMAND the packet JSON for
 * SENDING and RESPONSE. A packet is its JSON and a '\n', written in chunks of at most 20 bytes; the
 * dongle answers the same way by notifications. All state is kept on the main thread.
 */
public class DongleService extends Service {

    /**
     * The single intent action of every report; receivers tell the reports apart by the int in the
     * ACTION extra.
     */
    public final static String BROADCAST = "dk.torvino.service.DongleService";
    public static final String ACTION = "ACTION";
    public static final String COMMAND = "COMMAND";

    /**
     * Codes for the ACTION extra. CONNECTED follows the descriptor write that turns notifications
     * on, and DISCONNECTED is sent only for a drop after that point.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int DISCOVERING_SERVICES = 3;
    public static final int DEVICES_CHANGED = 5;
    public static final int RESPONSE = 8;
    public static final int CONNECTING = 9;
    public static final int SENDING = 10;
    public static final int COMMAND_TIMEOUT = 11;
    public static final int CONNECT_TIMEOUT = 12;

    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Written with ENABLE_NOTIFICATION_VALUE in onServicesDiscovered; the callback for that write
     * is what marks the link ready.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Read timeout in deciseconds until the dongle's DDTransTo reply sets another. */
    public static final int DONGLE_TIMEOUT_DEFAULT_DS = 50;
    /**
     * Time from connectTo until the link is ready; when it runs out, connectTimeout closes the
     * link and reports CONNECT_TIMEOUT.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Bytes per characteristic write. A 45-byte packet (44 JSON bytes and the '\n') goes out as
     * 20, 20 and 5 bytes, each write started only after the callback for the one before.
     */
    private static final int CHUNK = 20;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL = "dongle";
    /**
     * Static, so setReadTimeout holds for every instance and is not reset when the service is
     * recreated; next multiplies it by 100, so 50 gives 5000 ms.
     */
    private static int readTimeoutDs = DONGLE_TIMEOUT_DEFAULT_DS;

    public class ServiceBinder extends Binder {

        /**
         * Bound clients use this to call connectTo, send and the other public methods directly.
         */
        public DongleService getService() {
            return DongleService.this;
        }

    }

    private final IBinder mBinder = new ServiceBinder();
    /**
     * Main-looper handler that orders scan results, queued sends and GATT callbacks one after
     * another and runs both timeouts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Devices in the order first seen, at most one per address; nothing here ever clears the list.
     */
    private final ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    private final ArrayDeque<String> queue = new ArrayDeque<String>();
    /**
     * Bytes of the incoming line since the last '\n'; a reply may span several notifications.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * ready means notifications are on for the live link; writing means a characteristic write is
     * in flight, so the next chunk waits for onCharacteristicWrite.
     */
    private boolean ready, writing;
    /** The packet waiting for its reply, and its bytes still to be written from outPos on. */
    private String current;
    private byte[] out;
    private int outPos;

    public static void setReadTimeout(int ds) {
        readTimeoutDs = ds;
    }

    public static String getName(BluetoothDevice device) {
        return device.getName() != null ? device.getName() : "";
    }

    /**
     * Returns the live list, not a copy, so callers see later additions; it is changed on the main
     * thread.
     */
    public List<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        scan();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scan();
        // START_STICKY makes the system restart the service after killing it, and the restart
        // scans again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopScan needs the same callback object that startScan was given.
        BluetoothLeScanner scanner = scanner();
        if (scanner != null)
            scanner.stopScan(scanCallback);
        closeLink();
        // Drops both timeouts and every posted runnable, so none of them runs after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    /** Scanning gives no scanner while Bluetooth is off; the next start of the service tries again. */
    private void scan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null)
            scanner.startScan(scanCallback);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Only devices that advertise the dongle's service are kept; records without a service
            // UUID list are skipped.
            if (result.getScanRecord() == null || result.getScanRecord().getServiceUuids() == null
                    || !result.getScanRecord().getServiceUuids().contains(new ParcelUuid(SERVICE_UUID)))
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Duplicates are found by address; a repeated advertisement returns early,
                    // with no DEVICES_CHANGED.
                    for (BluetoothDevice d : scannedDevices)
                        if (d.getAddress().equals(result.getDevice().getAddress()))
                            return;
                    scannedDevices.add(result.getDevice());
                    sendResponse(DEVICES_CHANGED, null);
                }
            });
        }
    };

    /** Drops the present link, if any, and connects to device unless it is null. */
    public void connectTo(BluetoothDevice device) {
        // Closing first keeps at most one GATT link, and onLink then ignores callbacks from the
        // old one.
        closeLink();
        if (device == null)
            return;
        this.device = device;
        sendResponse(CONNECTING, null);
        // Armed before connectGatt; only onDescriptorWrite or closeLink cancels it.
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void closeLink() {
        // Cancelled here so that a pending timeout from an earlier connect cannot close a later
        // link.
        handler.removeCallbacks(connectTimeout);
        if (gatt != null) {
            // Cleared first, so callbacks of the old link are ignored and a deliberate close is
            // not reported as a drop.
            BluetoothGatt g = gatt;
            gatt = null;
            g.disconnect();
            g.close();
        }
        device = null;
        ready = writing = false;
        // A half-written packet is abandoned; its read timeout reports it.
        out = null;
        // Bytes of a partly received reply are dropped along with the link.
        received.reset();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // The half-open link is closed before the failure is reported.
            closeLink();
            sendResponse(CONNECT_TIMEOUT, null);
        }
    };

    /** Queues a packet; it goes out when every earlier one is answered or timed out. */
    public void send(final String json) {
        // Posted so that the queue is only touched on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(json);
                next();
            }
        });
    }

    private void next() {
        // At most one packet is in flight: nothing starts while current waits for its reply, or
        // when the queue is empty.
        if (current != null || queue.isEmpty())
            return;
        current = queue.poll();
        // The '\n' terminator is appended before encoding; the dongle ends its replies the same
        // way.
        out = (current + "\n").getBytes(StandardCharsets.UTF_8);
        outPos = 0;
        sendResponse(SENDING, current);
        // Armed before any byte is written, so the wait for a link counts against the same limit;
        // with the default 50 ds that is 5000 ms.
        handler.postDelayed(readTimeout, readTimeoutDs * 100L);
        writeNext();
    }

    private void writeNext() {
        // Nothing is written before the link is ready, while a write is in flight, when no packet
        // is loaded, or once every byte has gone out.
        if (!ready || writing || out == null || outPos >= out.length)
            return;
        byte[] chunk = Arrays.copyOfRange(out, outPos, Math.min(outPos + CHUNK, out.length));
        // outPos moves on before the write; when it reaches out.length the packet is fully written
        // and only its reply remains.
        outPos += chunk.length;
        writing = true;
        writeCharacteristic.setValue(chunk);
        // The chain goes on in onCharacteristicWrite, which clears writing and calls writeNext for
        // the following chunk.
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private final Runnable readTimeout = new Runnable() {
        @Override
        public void run() {
            // Clearing current lets next start the following packet; any part of a reply received
            // so far is dropped.
            current = null;
            out = null;
            received.reset();
            sendResponse(COMMAND_TIMEOUT, null);
            next();
        }
    };

    /** Collects notified bytes; every '\n' ends a packet, the reply to the current one or unasked. */
    private void receive(byte[] data) {
        for (byte b : data) {
            if (b != '\n') {
                received.write(b);
                continue;
            }
            String json = new String(received.toByteArray(), StandardCharsets.UTF_8);
            received.reset();
            sendResponse(RESPONSE, json);
            // Any line that arrives while a packet waits is taken as its reply: the read timeout
            // is cancelled and the next queued packet starts.
            if (current != null) {
                handler.removeCallbacks(readTimeout);
                current = null;
                next();
            }
        }
    }

    /** GATT callbacks come on a binder thread; each is handled on the main thread for its own link only. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            onLink(g, new Runnable() {
                @Override
                public void run() {
                    // Other states, such as connecting, are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        sendResponse(DISCOVERING_SERVICES, null);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // ready is read before closeLink clears it: a drop after notifications
                        // were on is DISCONNECTED, an earlier one counts as a failed connect.
                        boolean established = ready;
                        closeLink();
                        sendResponse(established ? DISCONNECTED : CONNECT_TIMEOUT, null);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            onLink(g, new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    // Without the dongle's service the connect timeout reports the failure.
                    if (service == null)
                        return;
                    writeCharacteristic = service.getCharacteristic(WRITE_UUID);
                    BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
                    // Turns on local delivery of notifications; the descriptor write below asks
                    // the dongle to send them.
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(cccd);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            onLink(g, new Runnable() {
                @Override
                public void run() {
                    // The link is up, so the connect timeout must not fire.
                    handler.removeCallbacks(connectTimeout);
                    ready = true;
                    sendResponse(CONNECTED, null);
                    // A packet that went out while connecting is written now.
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onLink(g, new Runnable() {
                @Override
                public void run() {
                    // The previous chunk is done; writeNext sends the following one or does
                    // nothing once the packet is fully out.
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older callback form passes the characteristic's value on to the newer one.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!NOTIFY_UUID.equals(characteristic.getUuid()))
                return;
            // Copied before posting because the bytes are read later on the handler.
            final byte[] data = value.clone();
            onLink(g, new Runnable() {
                @Override
                public void run() {
                    receive(data);
                }
            });
        }
    };

    /**
     * r runs only if g is still the live gatt when the posted runnable runs, so callbacks that
     * were queued before closeLink or a new connectTo are dropped.
     */
    private void onLink(final BluetoothGatt g, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (g == gatt)
                    r.run();
            }
        });
    }

    /** Shows "<label> <dongle name> <fwVer>" as an ongoing notification while visible. */
    public void setNotificationVisible(boolean visible, String fwVer, String label) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no link there is no dongle to name, so the notification is removed.
        if (!visible || device == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels are required from API 26; creating one again with an existing id does not
            // add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else
            builder = new Notification.Builder(this);
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.icon_statusbar_dongle)
                .setContentTitle(label + " " + getName(device) + " " + fwVer).setOngoing(true).build());
    }

    private void sendResponse(int action, String command) {
        // ACTION is always set; COMMAND is set only when a packet's JSON is passed.
        Intent intent = new Intent(BROADCAST).putExtra(ACTION, action);
        if (command != null)
            intent.putExtra(COMMAND, command);
        // Local broadcasts stay inside the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
