/*
 * Checks that the IO driver reassembles a data packet that arrives over two reads, and that it
 * turns the raw value of a configured property into its converted value. The property and its
 * formula come from a bundled configuration resource. A proxy listener catches what the driver
 * reports.
 */
package com.dralelix.sdk.core;

import static org.junit.Assert.assertEquals;

import com.dralelix.sdk.utils.ByteUtils;
import com.torlelor.uconnectmobile.R;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraleLixIODriverTest {

    @Test
    @SuppressWarnings("unchecked")
    public void numberGoesThroughItsConversionFormula() throws Exception {
        String config;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.config_json_new)) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        DQUnit unit = new DQUnit("0100000000000003");
        unit.connected = true;
        // The properties take their read identifiers and their conversion from the configuration
        // text; registering them on the object makes them reachable by name below.
        List<ConfigurableProperty> properties = ConfigurationV1Parser.parseProperties(unit, config);
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getOrCreateObject(unit.objectId);
        object.registerUnit(unit, new ArrayList<DQProperty>(properties));
        ConfigurableProperty speed = (ConfigurableProperty) object.getPropertiesByName().get("vehicleSpeedOdometer");

        final AtomicReference<Map<DQProperty, List<DQData>>> received = new AtomicReference<>();
        DraleLixIODriver driver = new DraleLixIODriver();
        // The proxy stands in for every HardwareListener method: it keeps only the map passed to
        // onDataReceived, and answers true where a boolean is expected and null elsewhere.
        driver.setListener((HardwareListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HardwareListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onDataReceived")) {
                        received.set((Map<DQProperty, List<DQData>>) args[1]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));

        // 12345 (0x3039) hundredths of km/h, published in one packet split over two reads
        Map<Short, List<Byte>> payload = new HashMap<>();
        payload.put(speed.getReadConfiguration().identifier, Arrays.asList((byte) 0, (byte) 0, (byte) 0x30, (byte) 0x39));
        byte[] packet = ByteUtils.getPrimitiveArray(new ProtocolParser().encodeDataPackets(payload, unit.cipher, false));
        // The first read holds the four header bytes and one payload byte, so the packet cannot be
        // finished until the second read arrives.
        driver.sendData(unit, Arrays.copyOf(packet, 5));
        driver.sendData(unit, Arrays.copyOfRange(packet, 5, packet.length));

        // The four bytes 00 00 30 39 read as 12345, which the formula from the configuration turns
        // into 123.45.
        assertEquals(123.45, received.get().get(speed).get(0).getDoubleValue(), 1e-9);
    }
}
