package com.pelnerel.suyuan.devices.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.priberio.bluetooth.service.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stands in for the handheld BLE code scanner ("QCC..."), which can't be had under Robolectric,
 * and for the two things the phone does for it that Robolectric does not: running the app's bound
 * BluetoothLeService on bindService, and turning Bluetooth on.
 * <p>
 * The scanner advertises its name to every LE scan the app runs, accepts a GATT connection (it
 * answers on the main looper, after connectGatt has returned, as a stack would), offers a UART
 * service whose TX characteristic notifies and a Battery service, and sends each scan text as one
 * UTF-8 notification (withoutUart: a scanner that offers only the Battery service). It can drop the link (status 133, 8, ...).
 */
public final class QccScannerStandIn {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final String name;
    private final BluetoothGattCharacteristic tx;
    private boolean offersUart = true;

    /** The phone with Bluetooth on, the app's service bindable, and this scanner nearby. */
    public static QccScannerStandIn nearby(String address, String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        runLeService();
        return new QccScannerStandIn(address, name, 80);
    }

    /** What Android does on bindService: creates the app's BluetoothLeService and hands its binder over. */
    public static void runLeService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothLeService.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
    }

    public QccScannerStandIn(String address, String name, int batteryPercent) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address); // one object per address
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);

        final BluetoothGattService uart = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        final BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(batteryPercent, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        battery.addCharacteristic(level);

        // connectGatt hands each new BluetoothGatt to this before it returns
        sd.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            if (offersUart) {
                sg.addDiscoverableService(uart);
                sg.allowCharacteristicNotification(tx);
            }
            sg.addDiscoverableService(battery);
            new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(address));
        });
    }

    /** From now on this scanner offers the Battery service alone, no UART: it can't deliver scans. */
    public QccScannerStandIn withoutUart() {
        offersUart = false;
        return this;
    }

    /** Advertising data: flags, complete local name. */
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2);
        b.write(0x01);
        b.write(0x06);
        b.write(n.length + 1);
        b.write(0x09);
        b.write(n, 0, n.length);
        return b.toByteArray();
    }

    /** One advertisement, heard by every LE scan running (both kinds); returns how many heard it. */
    @SuppressWarnings("deprecation")
    public int advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int n = 0;
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, advertisement());
            n++;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner ss = Shadow.extract(scanner);
            ScanResult r = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                    SystemClock.elapsedRealtimeNanos());
            for (ScanCallback cb : ss.getScanCallbacks()) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                n++;
            }
        }
        return n;
    }

    /** One scan: the text as one notification on TX, to each open link that turned notifications on. */
    @SuppressWarnings("deprecation")
    public int sendScanText(String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        byte[] cccd = tx.getDescriptor(CCCD).getValue();
        if (cccd == null || cccd.length != 2 || cccd[0] != 1) {
            return 0;
        }
        int n = 0;
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            if (!sg.isConnected() || sg.isClosed()) {
                continue;
            }
            tx.setValue(value);
            sg.getGattCallback().onCharacteristicChanged(gatt, tx, value);
            n++;
        }
        return n;
    }

    /** The link is lost with this status (133: the stack's GATT_ERROR; 8: timeout). */
    public void drop(int status) {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            if (!sg.isClosed()) {
                sg.getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }
}
