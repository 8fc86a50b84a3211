package com.dralelix.sdk.core;

import android.util.SparseArray;

import com.dralelix.sdk.utils.ByteUtils;
import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.FormulaParser;
import com.dralelix.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Driver class for the DraleLix I/O module.
 */
class DraleLixIODriver extends HardwareModuleBase implements UnitCallback {

    /**
     * Per-unit receive buffers. They hold partial packets across sendData calls.
     */
    private ConcurrentMap<DQUnit, GNOCCA> gnoccaBuffers;
    private ProtocolParser parser;
    /**
     * Records when a unit's buffer was last left holding an incomplete packet. sendData uses it to
     * drop stale buffers.
     */
    private Map<DQUnit, Long> lastReceivedTimes;

    public DraleLixIODriver() {
        this.parser = new ProtocolParser();
        this.gnoccaBuffers = new ConcurrentHashMap<>();
        this.lastReceivedTimes = new HashMap<>();
    }

    @Override
    public void connect(DQUnit unit) {
        DQLog.i("DraleLixIODriverModule", "onConnection({})", unit.toString());

        if (listener != null) {
            listener.onConnected(this, unit);
        }
    }

    @Override
    public void disconnect(DQUnit unit) {
        DQLog.i("DraleLixIODriverModule", "onDisconnection({})", unit.toString());

        // Drops partially received data so a reconnection starts from an empty buffer.
        gnoccaBuffers.remove(unit);

        if (listener != null) {
            listener.onDisconnected(this, unit);
        }
    }

    @Override
    public void reportMessage(DQUnit unit, final String message) {
        if(unit == null)
            return;

        if(applyConfiguration(unit, message)) {
            DQLog.i("DraleLixIODriverModule", "caching configuration for unit with serial '{}'", unit.serial);

            // Uses the same cache key format as ServerRequestManager, so both read and write the
            // same entry for a serial.
            ModuleRegistry.MAIN_INSTANCE.setPreference("DQObject-" + unit.serial, message);
        }
    }

    /**
     * Returns true only if parsing yields at least one property. A null or empty result counts as
     * failure, so onUnitAvailable discards the cache and refetches.
     */
    public boolean applyConfiguration(final DQUnit unit, final String message) {
        List<ConfigurableProperty> availableProperties = ConfigurationV1Parser.parseProperties(unit, message);

        if (availableProperties != null && availableProperties.size() > 0) {
            // The properties are copied because a List<ConfigurableProperty> is not a
            // List<DQProperty> in Java generics.
            final List<DQProperty> dqProperties = new ArrayList<DQProperty>();

            for (DQProperty prop : availableProperties) {
                dqProperties.add(prop);
            }

            if (this.listener != null) {
                this.listener.onPropertiesUpdated(this, unit, dqProperties);
            }

            return true;
        }

        return false;
    }

    @Override
    public void reportError(DQUnit unit, DQError dqError) {
        if (this.listener != null) {
            this.listener.onConnectionFailed(this, unit, dqError);
        }
    }

    /**
     * Uses the cached configuration of the unit if available, otherwise asks the server for it.
     * @param unit Unit that became available
     */
    @Override
    public void onUnitAvailable(DQUnit unit) {
        DQLog.i("DraleLixIODriverModule", "onDQUnitAvailable()");

        String cachedConfiguration = ModuleRegistry.MAIN_INSTANCE.getPreference("DQObject-" + unit.serial);

        if (cachedConfiguration != null && applyConfiguration(unit, cachedConfiguration)) {
            DQLog.i("DraleLixIODriverModule", "using cached configuration for unit with serial '{}'", unit.serial);
        } else {
            DQLog.i("DraleLixIODriverModule", "no configuration found for unit with serial '{}' (or error occurred while reading/parsing it). Asking server", unit.serial);

            ModuleRegistry.MAIN_INSTANCE.removePreference("DQObject-" + unit.serial);

            new ConfigurationFetcher(unit, this).fetch();
        }
    }

    @Override
    public Integer getTypeId() {
        return 1;
    }

    /**
     * Checks that the property is available, readable and has a read configuration.
     * @param p DQProperty to check
     * @return true if is readable
     */
    private boolean isPropertyReadable(DQProperty p) {
        if (p == null) {
            DQLog.e("DraleLixIODriverModule", "checkDraleLixPropertyReadness() on null DQProperty");
            return false;
        }

        if (p.isAvailable() == false) {
            DQLog.i("DraleLixIODriverModule", "DQProperty {} not available", p.getName());
            return false;
        }

        // Only ConfigurableProperty carries a read configuration. Any other type is rejected
        // here instead of throwing.
        try {
            ConfigurableProperty configurable = (ConfigurableProperty) p;
            PropertyConfiguration readPropConf = configurable.getReadConfiguration();
            if (configurable.isReadable()==false || readPropConf==null) {
                DQLog.w("DraleLixIODriverModule", "DQProperty {} is not readable", p.getName());
                return false;
            }
        } catch (ClassCastException cce) {
            DQLog.e("DraleLixIODriverModule", "The DQProperty is not an instance of DraleLixProperty");
            return false;
        }

        return true;
    }

    /**
     * Writes a value to a property of its unit.
     * @param property The DQProperty to set
     * @param value Value to set
     * @param ackRequired Whether an ACK is required
     * @return true if the write request has been queued, false if an error occurred
     */
    @Override
    public boolean setPropertyValue(DQProperty property, DQData value, boolean ackRequired) {
        SinglePropertyMap map = new SinglePropertyMap(this, property, value);
        // The write goes to the property's own unit.
        return this.writeAll(property.getUnit(), map, ackRequired);
    }

    /**
     * Subscribes to a property.
     * @param unit Unit
     * @param property The DQProperty to subscribe to
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    public boolean writeProperty(DQUnit unit, DQProperty property, boolean ackRequired) {
        // Sent as a subscribe request (command code 1, DQSubscribeRequest).
        List<DQProperty> properties = new Vector<>(1);
        properties.add(property);
        return writeProperties(unit, properties, ackRequired);
    }

    /**
     * Reads a property.
     * @param unit Unit
     * @param property The DQProperty to read
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    public boolean requestProperty(DQUnit unit, DQProperty property, boolean ackRequired) {
        List<DQProperty> properties = new Vector<>(1);
        properties.add(property);

        return this.requestProperties(unit, properties, ackRequired);
    }

    /**
     * Unsubscribes from a property.
     * @param unit Unit
     * @param property The DQProperty to unsubscribe from
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    boolean commandProperty(DQUnit unit, DQProperty property, boolean ackRequired) {
        List<DQProperty> properties = new Vector<>(1);
        properties.add(property);

        return this.commandProperties(unit, properties, ackRequired);
    }

    /**
     * Returns null for a null collection or if any single property is unreadable, which aborts the
     * whole batch. An empty collection gives an empty array.
     */
    private short[] toPropertyIds(Collection<? extends DQProperty> properties) {
        if (properties == null) {
            DQLog.e("DraleLixIODriverModule", "readProperties() called with empty properties list");
            return null;
        }

        short[] propertiesIds = new short[properties.size()];

        int index = 0;

        for (DQProperty p : properties) {
            if (!isPropertyReadable(p)) {
                DQLog.e("DraleLixIODriverModule", "Cannot use DQProperty {} for reading", p.getName());
                return null;
            }

            PropertyConfiguration pc = ((ConfigurableProperty)p).getReadConfiguration();

            // The read identifier is used for read, subscribe and unsubscribe alike.
            propertiesIds[index] = pc.identifier;

            index++;
        }

        return propertiesIds;
    }

    /**
     * Subscribes to properties.
     * @param unit Unit
     * @param properties The DQProperties to subscribe to
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    boolean writeProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean ackRequired) {
        // Sender blocks carry the listener, so nothing is sent without one.
        if(this.listener == null)
            return false;

        // Checking if given data are valid
        short[] propertiesIds = toPropertyIds(properties);

        if (propertiesIds == null) {
            DQLog.e("DraleLixIODriverModule", "Cannot perform readProperties() request");
            return false;
        }

        // Code 1 pairs with DQSubscribeRequest, 0 with DQReadRequest, and 2 with
        // DQUnsubscribeRequest.
        Vector<Byte> requestData = this.parser.encodeCommandPackets(propertiesIds, (byte) 1, unit.cipher, ackRequired);

        if (requestData == null) {
            DQLog.e("DraleLixIODriverModule", "DraleLixIOProtocolParser failed to produce a read message");
            return false;
        }

        for (DQProperty property : properties) {
            DQLog.i("DraleLixIODriverModule", "subscribeToProperty {} of unit {}", property.getName(), unit.toString());
        }

        DQSubscribeRequest newSenderBlock = new DQSubscribeRequest(requestData, properties);

        return DraleLixIODataSender.INSTANCE.enqueue(new DraleLixIOSenderBlock(this.listener, unit, newSenderBlock, ackRequired));
    }

    /**
     * Reads properties.
     * @param unit Unit
     * @param properties The DQProperties to read
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    boolean requestProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean ackRequired) {

        if(this.listener == null)
            return false;

        // Checking if given data are valid
        short[] propertiesIds = toPropertyIds(properties);

        if (propertiesIds == null) {
            DQLog.e("DraleLixIODriverModule", "Cannot perform readProperties() request");
            return false;
        }

        Vector<Byte> requestData = this.parser.encodeCommandPackets(propertiesIds, (byte) 0, unit.cipher, ackRequired);

        if (requestData == null) {
            DQLog.e("DraleLixIODriverModule", "DraleLixIOProtocolParser failed to produce a read message");
            return false;
        }

        for (DQProperty property : properties) {
            DQLog.i("DraleLixIODriverModule", "readProperty {} of unit {}", property.getName(), unit.toString());
        }

        DQReadRequest newSenderBlock = new DQReadRequest(requestData, properties);

        return DraleLixIODataSender.INSTANCE.enqueue(new DraleLixIOSenderBlock(this.listener, unit, newSenderBlock, ackRequired));
    }

    /**
     * Unsubscribes from properties.
     * @param unit Unit
     * @param properties The DQProperties to unsubscribe from
     * @param ackRequired Whether an ACK is required
     * @return true if the request has been queued, false if an error occurred
     */
    @Override
    boolean commandProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean ackRequired) {

        if(this.listener == null)
            return false;

        // Checking if given data are valid
        short[] propertiesIds = toPropertyIds(properties);

        if (propertiesIds == null) {
            DQLog.e("DraleLixIODriverModule", "Cannot perform readProperties() request");
            return false;
        }

        Vector<Byte> requestData = this.parser.encodeCommandPackets(propertiesIds, (byte) 2, unit.cipher, ackRequired);

        if (requestData == null) {
            DQLog.e("DraleLixIODriverModule", "DraleLixIOProtocolParser failed to produce a read message");
            return false;
        }

        for (DQProperty property : properties) {
            DQLog.i("DraleLixIODriverModule", "unsubscribeFromProperty {} of unit {}", property.getName(), unit.toString());
        }

        DQUnsubscribeRequest newSenderBlock = new DQUnsubscribeRequest(requestData, properties);

        return DraleLixIODataSender.INSTANCE.enqueue(new DraleLixIOSenderBlock(this.listener, unit, newSenderBlock, ackRequired));
    }

    /**
     * Writes values to properties of a unit.
     * @param unit Unit
     * @param properties The DQProperties to set, with their values
     * @param ackRequired Whether an ACK is required
     * @return true if the write request has been queued, false if an error occurred
     */
    boolean writeAll(DQUnit unit, Map<DQProperty, DQData> properties, boolean ackRequired) {
        if(this.listener == null)
            return false;

        // Checking if given data are valid
        Map<Short, List<Byte>> propertiesMap = new HashMap<Short, List<Byte>>();

        // Entries with null data, or that are unavailable or not writable, are skipped. Empty raw
        // data aborts the whole write.
        for(DQProperty dqP : properties.keySet()) {
            DQData dqD = properties.get(dqP);

            if(dqD == null) {
                DQLog.e("DraleLixIODriverModule", "Trying to write a null DQData");
                continue;
            }

            if(dqP.isAvailable() == false) {
                DQLog.i("DraleLixIODriverModule", "DQProperty {} not available", dqP.getName());
                continue;
            }

            // Unlike isPropertyReadable, this cast is unchecked. A property of another type throws
            // ClassCastException here.
            ConfigurableProperty configurable = (ConfigurableProperty) dqP;
            PropertyConfiguration writePropConf = configurable.getWriteConfiguration();

            if(dqP.isWritable()==false || writePropConf==null) {
                DQLog.w("DraleLixIODriverModule", "Trying to write a non-writable DQProperty: {}", dqP.getName());
                continue;
            }

            // The constructor argument sets capacity only. The vector starts empty.
            List<Byte> finalData = new Vector<Byte>(writePropConf.byteLength);

            byte[] rawData = dqD.getRawValue();

            if(rawData==null || rawData.length==0) {
                DQLog.w("DraleLixIODriverModule", "Unable to get raw data from DQData");

                return false;
            }

            // A byteLength of 0 means the raw bytes are sent at their own length.
            if(writePropConf.byteLength > 0) {

                byte[] finalByteData = null;

                switch(writePropConf.dataType) {

                    case DQ_BOOLEAN:
                        finalByteData = new byte[writePropConf.byteLength];
                        // Every byte repeats the first raw byte. For example, byteLength 2 with
                        // raw {1} gives {1, 1}.
                        Arrays.fill(finalByteData, rawData[0]);
                        break;

                    case DQ_STRING:
                        // Truncated to byteLength, or padded with trailing zeros if shorter.
                        finalByteData = Arrays.copyOf(rawData, writePropConf.byteLength);
                        break;

                    default:
                        // keeps the least significant bytes, padding with leading 0x00 when the data is shorter
                        int fromIndex = 0;
                        int toIndex = 0;
                        finalByteData = new byte[writePropConf.byteLength];

                        int lengthDiff = rawData.length - writePropConf.byteLength;

                        if(lengthDiff > 0) {
                            fromIndex = lengthDiff;
                        } else {
                            toIndex = -lengthDiff;
                        }

                        // Example with byteLength 4: raw {0x12, 0x34} gives toIndex 2 and the
                        // result {0, 0, 0x12, 0x34}. Raw {a, b, c, d, e, f} gives fromIndex 2 and
                        // the result {c, d, e, f}.
                        System.arraycopy(rawData, fromIndex, finalByteData, toIndex, (writePropConf.byteLength - toIndex));

                        break;
                }

                List<Byte> finalDataa = Arrays.asList(ArrayUtils.toObject(finalByteData));

                finalData.addAll(finalDataa);
            } else {

                List<Byte> finalDataa = Arrays.asList(ArrayUtils.toObject(rawData));

                finalData.addAll(finalDataa);
            }

            // Keyed by write identifier. Two properties sharing an identifier keep only the later
            // value.
            propertiesMap.put(writePropConf.identifier, finalData);
        }

        Vector<Byte> requestData = this.parser.encodeDataPackets(propertiesMap, unit.cipher, ackRequired);

        if (requestData == null) {
            DQLog.e("DraleLixIODriverModule", "DraleLixIOProtocolParser failed to produce a write message");
            return false;
        }

        // The request keeps the caller's full map, including entries skipped above.
        DQWriteRequest newSenderBlock = new DQWriteRequest(requestData, properties);

        return DraleLixIODataSender.INSTANCE.enqueue(new DraleLixIOSenderBlock(this.listener, unit, newSenderBlock, ackRequired));
    }

    /**
     * Parsing and notifying
     */
    private void parseReceivedIds(SparseArray<List<byte[]>> dataMap, DQUnit unit) {
        if(dataMap==null) {
            DQLog.wtf("DraleLixIODriverModule", "parseReceivedIDs() called with null data");
            return;
        }

        if(unit==null) {
            DQLog.wtf("DraleLixIODriverModule", "parseReceivedIDs() called with null DQUnit");
            return;
        }

        // Data is delivered only if the unit's objectId resolves to a registered object.
        DQObject objectSender = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);

        if(objectSender==null) {
            DQLog.wtf("DraleLixIODriverModule", "Cannot find a DQObject for the passed DQUnit {}", unit.toString());
            return;
        }

        DQData parsedData = null;

        Map<DQProperty, List<DQData>> dataList = new HashMap<DQProperty, List<DQData>>();

        for(int i=0; i<dataMap.size(); i++) {

            int identifier = dataMap.keyAt(i);

            List<byte[]> data = dataMap.get(identifier);

            for(byte[] b : data) {
                ConfigurableProperty p = ConfigurableProperty.findByReadId(unit, (short)identifier);

                if(p == null) {
                    DQLog.e("DraleLixIODriverModule", "Cannot find a DraleLixProperty with read identifier {}", identifier);
                    continue; // No property found
                }

                if(!p.isReadable()) {
                    DQLog.e("DraleLixIODriverModule", "DraleLixProperty {} is not readable! {}", p.getName(), identifier);
                    continue; // not a readable property (statement should never be true)
                }

                PropertyConfiguration readPropConf = p.getReadConfiguration();

                if(readPropConf == null) {
                    DQLog.e("DraleLixIODriverModule", "Why the hell a readable DraleLixProperty doesn't contain a readPropConf???");
                    continue;
                }

                // A byteLength of 0 accepts any length. Longer data keeps its last byteLength
                // bytes.
                if(readPropConf.byteLength != 0 && readPropConf.byteLength != b.length) {
                    DQLog.i("DraleLixIODriverModule", "Received data has size {} but readPropConf reports {}", b.length, readPropConf.byteLength);

                    if(readPropConf.byteLength > b.length) {
                        DQLog.i("DraleLixIODriverModule", "filling to {} bytes with leading 0x00", readPropConf.byteLength);
                    } else {
                        DQLog.i("DraleLixIODriverModule", "taking the less significant {} bytes", readPropConf.byteLength);

                        b = ByteUtils.getLastBytes(b, readPropConf.byteLength);
                    }
                }

                switch (p.getReadDataType()) {
                    case DQ_NUMBER:
                        long rawNumberData = DQData.bytesToLong(b);

                        Number resultNumber = FormulaParser.compute(readPropConf.formula, rawNumberData);

                        if (resultNumber == null) {
                            DQLog.e("DraleLixIODriverModule", "Formula of DraleLixProperty {} gave no number", p.getName());
                            continue; // the sample is skipped
                        }

                        parsedData = new DQData(resultNumber.doubleValue());

                        break;

                    default:
                        parsedData = new DQData(b);

                        break;
                }

                // Several values for one property are kept together, in arrival order.
                if(dataList.get(p) == null) {
                    dataList.put(p, new ArrayList<DQData>());
                }

                dataList.get(p).add(parsedData);
            }
        }

        if (listener != null) {
            listener.onDataReceived(objectSender, dataList);
        }
    }

    /**
     * Called when data is received from the unit: buffers it and handles every complete packet
     */
    @Override
    public void sendData(DQUnit unit, byte[] data) {
        if(unit==null) {
            DQLog.e("DraleLixIODriverModule", "Received data for null DQUnit");
            return;
        }

        if(data==null || data.length==0) {
            DQLog.e("DraleLixIODriverModule", "Received empty or null data for DQUnit {}", unit.toString());
            return;
        }

        GNOCCA whatToParse = gnoccaBuffers.get(unit);

        // a buffer left untouched for more than 10 seconds is discarded
        if(whatToParse == null || System.currentTimeMillis() - (lastReceivedTimes.get(unit)) > 10000L) {
            whatToParse = new GNOCCA();
            gnoccaBuffers.put(unit, whatToParse);
        }

        whatToParse.put(data);

        // Consumes every complete packet in the buffer. It exits only when the rest is incomplete.
        do {
            ProtocolParser.skipToPacketStart(whatToParse);

            if (parser.isPacketComplete(whatToParse, unit.cipher)) {

                int endAddress = 4;

                // The packet length is derived from the buffer byte at index 4, after skipping to
                // a packet start.
                int packetLength = parser.getPacketLength(whatToParse.get(endAddress), unit.cipher);

                // The packet is removed whether or not it is valid, so a bad packet cannot stall
                // the buffer.
                byte[] currPacket = whatToParse.take(packetLength);

                if (parser.isPacketValid(currPacket)) {

                    DQLog.d("DraleLixIODriverModule", "Received valid packet: {}", StringUtils.bytesToHex(currPacket));

                    if (this.parser.isAckPacket(currPacket)) {
                        // Incoming acks go to the sender and are not acknowledged in turn.
                        DraleLixIODataSender.INSTANCE.onAck(currPacket);
                    } else {
                        if (this.parser.isResponsePacket(currPacket)) {
                            // The ack goes out before decoding, so a response is acked even if its
                            // payload then fails to parse.
                            byte[] responseAck = this.parser.createAckPacket(currPacket); // sending ack

                            DraleLixIODataSender.INSTANCE.send(this.listener, unit, responseAck);
                        }

                        SparseArray<List<byte[]>> dataArray = this.parser.decodePayloads(currPacket, unit.cipher);

                        if (dataArray != null) {
                            parseReceivedIds(dataArray, unit);
                        } else {
                            DQLog.w("DraleLixIODriverModule", "Error while parsing packet!");
                        }
                    }
                } else {
                    DQLog.w("DraleLixIODriverModule", "Checksum invalid for packet: {}", StringUtils.bytesToHex(currPacket));
                }
            } else {
                // The time is refreshed only while waiting on a partial packet.
                lastReceivedTimes.put(unit, System.currentTimeMillis());

                break;
            }
        } while (true);
    }
}
