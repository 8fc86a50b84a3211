package com.torlelor.uconnectmobile.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixStackService;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.support.CanIdMap;
import com.torlelor.uconnectmobile.support.FaderSettings;
import com.torlelor.uconnectmobile.toolbox.ContactCallLogObserver;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.toolbox.findcar.FindCarManager;
import com.torlelor.uconnectmobile.waze.WazeManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The host side of the car link for the start and the tests (run them with the
 * {@link ShadowCarLink} shadow): Bluetooth on, the car bonded under the head unit's name with its
 * car box behind the socket, and the system's part for the app's services: a started service is
 * created, and the car link's service binds to whoever binds it.
 */
public final class CarHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Set<String> created = new HashSet<>();
    private static BluetoothDevice car;

    private CarHost() {
    }

    /** Plugs the car in, on a phone where every permission the app asks for is granted. */
    public static CarBox plugIn(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        freshProcess();
        car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("Uconnect");
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        ShadowCarLink.box = new CarBox(app);

        services.clear();
        created.clear();
        ServiceController<DraleLixStackService> stack = Robolectric.buildService(DraleLixStackService.class);
        services.put(DraleLixStackService.class.getName(), stack);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DraleLixStackService.class), stack.get().onBind(null));
        return ShadowCarLink.box;
    }

    /**
     * Each test is a new process of the app, but Robolectric keeps the classes (and their static
     * fields) of earlier tests in this JVM: the car of an earlier test goes off and the app's
     * singletons are dropped, as a new process would start without them.
     */
    private static void freshProcess() throws Exception {
        if (ShadowCarLink.box != null) {
            ShadowCarLink.box.keyOff();
            for (int i = 0; i < 100 && ShadowCarLink.box.isLinked(); i++) {
                Thread.sleep(10);
            }
        }
        for (Class<?> c : new Class<?>[] {DraleLixControl.class, TunerHelper.class, MusicServiceManager.class, WazeManager.class,
                FindCarManager.class, FaderSettings.class, CanIdMap.class, ContactCallLogObserver.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Key off: the head unit goes off, so its link drops and the phone's Bluetooth loses the car. */
    public static void keyOff(Application app) {
        ShadowCarLink.box.keyOff();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
    }

    /** Key on: the head unit is up and the phone's Bluetooth links with the car again. */
    public static void keyOn(Application app) {
        ShadowCarLink.box.keyOn();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
    }

    /** Creates the services the app has started since the last call. */
    public static void startServices(Application app) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
                services.put(name, service);
            }
            if (created.add(name)) {
                service.create();
            }
            service.startCommand(0, 1);
        }
    }

    /** A phone that has been on board before: disclaimer accepted, tutorial seen. */
    public static void onBoardBefore(Application app) {
        DisclaimerHelper.setDisclaimerAccepted(app, true);
        LocalStorage.createFindCarStorage(app).setBoolean("TUTORIAL_SHOWN_PREF_KEY", true);
    }

    /** The fragment of the class shown on the screen, or in one of its fragments; null if none. */
    public static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The first shown TextView under the view whose text is the given one; null if none. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A number value of the car (one, two or four bytes). */
    public static int value(CarBox car, String property) {
        byte[] v = car.get(property);
        return v.length == 1 ? v[0] : v.length == 2 ? ByteBuffer.wrap(v).getShort() : ByteBuffer.wrap(v).getInt();
    }

    /** The texts shown under a view (none under no view). */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                out.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
