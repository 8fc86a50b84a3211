/*
 * Drives units reached over MQTT. Each per-unit call casts unit.hardwareModule to
 * MqttHardwareModule and passes property names or values to it, while connect and disconnect only
 * log and report to the listener. When a unit becomes available, it applies a configuration cached
 * in preferences under "DQObject-" plus the serial; otherwise it clears that entry and starts a
 * ConfigurationFetcher with itself as callback. reportMessage then applies the returned XML and
 * caches it only if parsing yielded properties. Incoming data of the form objectId/name/value
 * reaches the listener as a one-value map.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
* DraleLixIO driver module that reaches units through the MQTT hardware module and
* asks the server for a unit's configuration when no cached one can be used<br>
*/
class GprsModule extends HardwareModuleBase implements UnitCallback
{
	@Override
	Integer getTypeId()
	{
		// Type id 2 is the key under which ModuleRegistry stores this module among network
		// modules, so registering another network module with id 2 fails.
		return 2;
	}

	@Override
	boolean setPropertyValue(DQProperty property, DQData value, boolean notify)
	{
		// Wraps the single write in a one-entry map so it goes through the same filtering and
		// publishing as writeValues.
		return writeValues(property.getUnit(), new SinglePropertyMap2(this, property, value), notify);
	}

	@Override
	void disconnect(DQUnit unit)
	{
		DQLog.i("DraleLixIOGprsDeriverModule", String.format("onDisconnection(%s)", unit.toString()));
		if (listener != null)
		{
			listener.onDisconnected(this, unit);
		}
	}

	@Override
	boolean commandProperty(DQUnit unit, DQProperty property, boolean immediate)
	{
		// The single-property variants wrap the property in a one-element list and delegate to the
		// matching collection method.
		List<DQProperty> properties = new Vector<>(1);
		properties.add(property);
		return commandProperties(unit, properties, immediate);
	}

	@Override
	void connect(DQUnit unit)
	{
		DQLog.i("DraleLixIOGprsDeriverModule", String.format("onConnection(%s)", unit.toString()));
		if (listener != null)
		{
			listener.onConnected(this, unit);
		}
	}

	@Override
	boolean writeProperty(DQUnit unit, DQProperty property, boolean immediate)
	{
		List<DQProperty> properties = new Vector<>(1);
		properties.add(property);
		return writeProperties(unit, properties, immediate);
	}

	@Override
	boolean requestProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean immediate)
	{
		return false;
	}

	@Override
	boolean commandProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean immediate)
	{
		return ((MqttHardwareModule)unit.hardwareModule).unsubscribe(getNames(properties));
	}

	private static String[] getNames(Collection<? extends DQProperty> properties)
	{
		// Names keep the iteration order of the collection; an empty collection yields an empty
		// array.
		final String[] propertiesNames = new String[properties.size()];
		int i = 0;
		for (DQProperty prop : properties)
		{
			propertiesNames[i] = prop.getName();
			i++;
		}
		return propertiesNames;
	}

	@Override
	boolean requestProperty(DQUnit unit, DQProperty property, boolean immediate)
	{
		List<DQProperty> properties = new Vector<>(1);
		properties.add(property);
		return requestProperties(unit, properties, immediate);
	}

	@Override
	boolean writeProperties(DQUnit unit, Collection<? extends DQProperty> properties, boolean immediate)
	{
		return ((MqttHardwareModule)unit.hardwareModule).subscribe(getNames(properties));
	}

	boolean writeValues(DQUnit unit, Map<DQProperty, DQData> properties, boolean notifyImmediately)
	{
		if(listener == null)
		{
			return false;
		}
		MqttHardwareModule mqtt = (MqttHardwareModule)unit.hardwareModule;
		Map<String, String> values = new HashMap<>();
		for (DQProperty property : properties.keySet())
		{
			DQData value = properties.get(property);
			if(value == null)
			{
				DQLog.e("DraleLixIOGprsDeriverModule", "Trying to write a null DQData");
				continue;
			}
			if(!property.isAvailable())
			{
				DQLog.i("DraleLixIOGprsDeriverModule", "DQProperty {} not available", property.getName());
				continue;
			}
			// The cast requires every property passed here to be a ConfigurableProperty; any other
			// type throws ClassCastException.
			PropertyConfiguration config = ((ConfigurableProperty)property).getConfiguration();
			// Only writable properties with a configuration are sent, keyed by name with the
			// value's string form; a later property with the same name replaces the earlier value.
			if(property.isWritable() && config != null)
			{
				values.put(property.getName(), value.getStringValue());
			}
			else
			{
				DQLog.w("DraleLixIOGprsDeriverModule", "Trying to write a non-writable DQProperty: {}", property.getName());
			}
		}
		// If every entry was skipped, nothing is published and the result is false; otherwise the
		// result is whatever publishCommands returns.
		if((values.size() > 0))
		{
			return mqtt.publishCommands(unit, values);
		}
		return false;
	}

	@Override
	void onUnitAvailable(DQUnit unit)
	{
		DQLog.i("DraleLixIOGprsDeriverModule", "onUnitAvaiable()");
		String xml = ModuleRegistry.MAIN_INSTANCE.getPreference("DQObject-" + unit.serial);
		// A missing entry and one that parses to no properties both lead to dropping the cached
		// entry and fetching from the server.
		if(xml == null || !applyConfiguration(unit, xml))
		{
			DQLog.i("DraleLixIOGprsDeriverModule", "no configuration found for unit with serial '" + unit.serial + "' (or error occurred while reading/parsing it). Asking server");
			ModuleRegistry.MAIN_INSTANCE.removePreference("DQObject-" + unit.serial);
			new ConfigurationFetcher(unit, this).start();
		}
		else
		{
			DQLog.i("DraleLixIOGprsDeriverModule", "using cached configuration for unit with serial '" + unit.serial + "'");
		}
	}

	@Override
	void sendData(DQUnit unit, byte[] data)
	{
		DQLog.i("DraleLixIOGprsDeriverModule", "onDataReceivedFromUnit()");
		String msg = new String(data);
		// Only a message with exactly three slash-separated parts that starts with this unit's
		// objectId is delivered. For example, "obj/temp/21" gives name "temp" and value "21"; a
		// value containing "/" yields more parts and is ignored.
		String[] parts = msg.split("/");
		if(parts.length == 3)
		{
			if(parts[0].equals(unit.objectId))
			{
				DQObject object = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
				if(object == null)
				{
					return;
				}
				DQProperty property = object.getPropertiesByName().get(parts[1]);
				Map<DQProperty, List<DQData>> map = new HashMap<>();
				List<DQData> values = new ArrayList<>();
				DQData value = new DQData(parts[2]);
				values.add(value);
				map.put(property, values);
				if (listener != null)
				{
					listener.onDataReceived(object, map);
				}
			}
		}
	}

	@Override
	public void reportMessage(DQUnit unit, String xml)
	{
		if (unit != null)
		{
			// Only configurations that produced properties are cached, so a later onUnitAvailable
			// can reuse them.
			if(applyConfiguration(unit, xml))
			{
				DQLog.i("DraleLixIOGprsDeriverModule", "caching configuration for unit with serial '" + unit.serial + "'");
				ModuleRegistry.MAIN_INSTANCE.setPreference("DQObject-" + unit.serial, xml);
			}
		}
	}

	@Override
	public void reportError(DQUnit unit, DQError error)
	{
		if(listener != null)
		{
			listener.onConnectionFailed(this, unit, error);
		}
	}

	public boolean applyConfiguration(DQUnit unit, String xml)
	{
		List<ConfigurableProperty> properties = ConfigurationV1Parser.parseProperties(unit, xml);
		if(properties != null && properties.size() > 0)
		{
			// Copies the parsed properties into a list of DQProperty for the listener; the result
			// is true whenever parsing yielded properties, even with no listener set.
			List<DQProperty> props = new ArrayList<>();
			for(ConfigurableProperty property : properties)
			{
				props.add(property);
			}
			if(listener != null)
			{
				listener.onPropertiesUpdated(this, unit, props);
			}
			return true;
		}
		else
		{
			return false;
		}
	}
}
