package com.dralelix.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
* Singleton that instantiates hardware-specific classes and keeps a reference to them<br><br><br><br>
*/
enum ModuleRegistry
{
	/**
	* Singleton
	*/
	MAIN_INSTANCE();

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	* the main constructor
	* <p>
	* instantiates all the default discoverers and hardware modules that the SDK
	* currently supports. These modules and discoverers are added to the discoverers
	* and modules SparseArrays.
	*/
	ModuleRegistry()
	{
		// Device Discoverers
		Discoverer nullDiscoverer = new NullDiscoverer(CoreLogic.MAIN_INSTANCE);
		Discoverer bluetoothLEDiscoverer = new BluetoothLEDiscoverer(CoreLogic.MAIN_INSTANCE);
		Discoverer bluetoothClassicDiscoverer = new BluetoothClassicDiscoverer(CoreLogic.MAIN_INSTANCE);
		Discoverer mqttDiscoverer = new MqttDiscoverer(CoreLogic.MAIN_INSTANCE);
		// Discoverers are keyed by their own identifier, so two defaults returning the same
		// identifier would leave only the later one.
		discoverers.put(nullDiscoverer.getIdentifier(), nullDiscoverer);
		discoverers.put(bluetoothLEDiscoverer.getIdentifier(), bluetoothLEDiscoverer);
		discoverers.put(bluetoothClassicDiscoverer.getIdentifier(), bluetoothClassicDiscoverer);
		discoverers.put(mqttDiscoverer.getIdentifier(), mqttDiscoverer);
		// Cloned after all four defaults are in, so initialDiscoverers holds only the built-in
		// set; discoverers added later through registerModule appear only in discoverers.
		initialDiscoverers = discoverers.clone();

		// Device Modules
		BaseConnection simulatedModule = new SimulatedHardwareModule();
		BaseConnection leModule = new BluetoothLEHardwareModule();
		BaseConnection classicModule = new Bluetooth21HardwareModule();
		BaseConnection mqttModule = new MqttHardwareModule();
		simulatedModule.setListener(CoreLogic.MAIN_INSTANCE);
		leModule.setListener(CoreLogic.MAIN_INSTANCE);
		classicModule.setListener(CoreLogic.MAIN_INSTANCE);
		mqttModule.setListener(CoreLogic.MAIN_INSTANCE);
		// Default device modules use the fixed keys 0 to 3, while registerModule keys added ones
		// by getTypeId(), so an added module whose getTypeId() returns 0 to 3 is rejected as a
		// duplicate.
		deviceModules.put(0, simulatedModule);
		deviceModules.put(1, leModule);
		deviceModules.put(2, classicModule);
		deviceModules.put(3, mqttModule);

		// Other network modules
		HardwareModuleBase ioDriver = new DraleLixIODriver();
		HardwareModuleBase gprsDriver = new GprsModule();
		ioDriver.setListener(CoreLogic.MAIN_INSTANCE);
		gprsDriver.setListener(CoreLogic.MAIN_INSTANCE);
		// Network modules are keyed by getTypeId(); the GPRS module takes key 2.
		networkModules.put(ioDriver.getTypeId(), ioDriver);
		networkModules.put(gprsDriver.getTypeId(), gprsDriver);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	* returns the context
	*
	* @return the Context of the Application
	* @throws DQNullContextException if the context is null
	*/
	Context getContext() throws DQNullContextException
	{
		// Stays null until setContext succeeds, so every preference method fails until then.
		if (appContext == null)
		{
			throw new DQNullContextException();
		}
		return appContext;
	}

	/**
	* get a DQUnit and if it does not exist/isn't registered create it
	*
	* @param serial the serial of the unit to get/create
	*
	* @return an existing or newly created DQUnit
	*/
	synchronized DQUnit getOrCreateUnit(String serial)
	{
		// Runs under the same lock as getUnit, so two callers cannot create two units for one
		// serial. A null serial throws NullPointerException because ConcurrentHashMap rejects null
		// keys.
		DQUnit towReturn = getUnit(serial);
		if(towReturn == null)
		{
			towReturn = new DQUnit(serial);
			MAIN_INSTANCE.units.put(serial, towReturn);
		}
		return towReturn;
	}

	/**
	* sets the context
	*
	* @param value the context to set
	* 
	* @throws DQNullContextException if the context is null
	*/
	void setContext(Context value)
	{
		// A null value leaves the previously set context in place.
		if (value != null)
		{
			appContext = value;
		}
		else
		{
			// the checked exception is thrown without being declared
			throw sneakyThrow(new DQNullContextException());
		}
	}

	/**
	* adds a new module class to the supported modules of the platform
	*
	* @param moduleClass the class of the module to register
	*
	* @return true if the module was added succesfully, false otherwise
	*/
	synchronized boolean registerModule(Class<?> moduleClass)
	{
		// Branches are tried in order, so a class matching more than one base type is registered
		// only under the first. A null class throws NullPointerException here, outside the try,
		// and any other class returns false.
		if(Discoverer.class.isAssignableFrom(moduleClass))
		{
			try
			{
				// the constructor taking the listener must be accessible by reflection
				Constructor<?> constructor = moduleClass.getDeclaredConstructor(DiscovererListener.class);
				Discoverer discoverer = (Discoverer)constructor.newInstance(CoreLogic.MAIN_INSTANCE);
				// The instance is built before the duplicate check, so a rejected class still has
				// its constructor run.
				if(discoverers.get(discoverer.getIdentifier()) != null)
				{
					// this module is already available
					return false;
				}
				else
				{
					discoverers.put(discoverer.getIdentifier(), discoverer);
					return true;
				}
			}
			catch (Exception e)
			{
				// Covers a missing or inaccessible constructor, an abstract class and an exception
				// thrown by the constructor itself.
				return false;
			}
		}
		else if(BaseConnection.class.isAssignableFrom(moduleClass))
		{
				try
				{
					// default constructor must be accessible by reflection
					BaseConnection module = (BaseConnection)moduleClass.getDeclaredConstructor().newInstance();
					if(deviceModules.get(module.getTypeId()) != null)
					{
						// this module is already available
						return false;
					}
					else
					{
						// The listener is set only once the module is accepted.
						module.setListener(CoreLogic.MAIN_INSTANCE);
						deviceModules.put(module.getTypeId(), module);
						return true;
					}
				}
				catch (Exception e)
				{
					return false;
				}
		}
		else if(HardwareModuleBase.class.isAssignableFrom(moduleClass))
		{
				try
				{
					// default constructor must be accessible by reflection
					HardwareModuleBase module = (HardwareModuleBase)moduleClass.getDeclaredConstructor().newInstance();
					if(networkModules.get(module.getTypeId()) != null)
					{
						// this module is already available
						return false;
					}
					else
					{
						module.setListener(CoreLogic.MAIN_INSTANCE);
						networkModules.put(module.getTypeId(), module);
						return true;
					}
				}
				catch (Exception e)
				{
					return false;
				}
		}
		return false;
	}

	/**
	* gets a DQObject and if it does not exist create it
	*
	* @param objectId the id of the object to get/create
	*
	* @return an existing or newly created DQObject
	*/
	synchronized DQObject getOrCreateObject(String objectId)
	{
		// Same lock as getObject, so one id never yields two objects.
		DQObject towReturn = getObject(objectId);
		if(towReturn == null)
		{
			towReturn = new DQObject(objectId);
			MAIN_INSTANCE.objects.put(objectId, towReturn);
		}
		return towReturn;
	}

	/**
	* get a DQUnit
	*
	* @param serial the serial of the unit to get
	*
	* @return an existing DQUnit
	*/
	synchronized DQUnit getUnit(String serial)
	{
		return MAIN_INSTANCE.units.get(serial);
	}

	/**
	* get a DQObject
	*
	* @param objectId the objectId of the object to get
	*
	* @return an existing DQObject
	*/
	synchronized DQObject getObject(String objectId)
	{
		// A null id throws NullPointerException from containsKey.
		if(MAIN_INSTANCE.objects.containsKey(objectId))
		{
			return MAIN_INSTANCE.objects.get(objectId);
		}
		return null;
	}

	/**
	* clears the objects list
	*/
	synchronized void clearObjects()
	{
		MAIN_INSTANCE.objects.clear();
	}

	/**
	* @return an iterable collection of DQObject
	*/
	synchronized Collection<DQObject> getObjects()
	{
		// The returned collection is a live view of the map: objects removed or cleared later
		// vanish from it, and iterating it while others change the map does not throw.
		return objects.values();
	}

	/**
	* remove a DQObject
	*
	* @param objectId the id of the object to remove
	*/
	synchronized void removeObject(String objectId)
	{
		MAIN_INSTANCE.objects.remove(objectId);
	}

	/**
	* clears all the stored preferences
	*
	* @return true if the preferences were cleared correctly
	*/
	synchronized boolean clearPreferences()
	{
		try
		{
			Context context = ModuleRegistry.MAIN_INSTANCE.getContext();
			// All preference methods share the file named after the package plus "-DraleLixSdk", so
			// clearing it also drops the unit configurations cached there.
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.clear();
			// commit writes synchronously and reports whether the write succeeded.
			return editor.commit();
		}
		catch (DQNullContextException e)
		{
			return false;
		}
	}

	/**
	* remove a preference from the stored ones
	*
	* @param key the key of the preference to remove
	*
	* @return true if the preference was removed correctly
	*/
	synchronized boolean removePreference(String key)
	{
		try
		{
			Context context = ModuleRegistry.MAIN_INSTANCE.getContext();
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove(key);
			return editor.commit();
		}
		catch (DQNullContextException e)
		{
			return false;
		}
	}

	/**
	* gets a preference stored in the shared preferences
	*
	* @param key the key of the preference to get
	*
	* @return the value of the preference, or null if it is not present
	*/
	synchronized String getPreference(String key)
	{
		try
		{
			Context context = ModuleRegistry.MAIN_INSTANCE.getContext();
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE);
			// Returns null both for a missing key and when no context has been set.
			return sharedPref.getString(key, null);
		}
		catch (DQNullContextException e)
		{
			return null;
		}
	}

	/**
	* sets a preference into the shared preferences
	*
	* @param key the key of the preference to set
	* @param value the value of the preference to set
	*
	* @return true if the preference was added correctly
	*/
	synchronized boolean setPreference(String key, String  value)
	{
		try
		{
			Context context = ModuleRegistry.MAIN_INSTANCE.getContext();
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(key, value);
			return editor.commit();
		}
		catch (DQNullContextException e)
		{
			return false;
		}
	}

	/**
	* throws any throwable without requiring it to be declared
	*
	* @param thrown the throwable to throw
	* @return never returns normally
	*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased, so the compiler does not require the checked type to be declared;
		// the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

	// ===========================================================
	// Fields
	// ===========================================================
	private Context appContext;

	SparseArray<Discoverer> discoverers = new SparseArray<>();
	SparseArray<HardwareModuleBase> networkModules = new SparseArray<>();
	SparseArray<BaseConnection> deviceModules = new SparseArray<>();
	SparseArray<Discoverer> initialDiscoverers;

	private ConcurrentHashMap<String, DQUnit> units = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, DQObject> objects = new ConcurrentHashMap<>();
}
