/*
 * Turns a configuration JSON string from the server into SDK objects. parseProperties builds one
 * ConfigurableProperty per element of "objectProperties", and parseObjectInfo copies name,
 * visibility, location, picture and creator onto a DQObject. Both first run parseStatusCode and go
 * on only when it returns 200, then require "serialNumber" to equal the target's serial or object
 * id. parseProperty reads optional read and write configurations through
 * parsePropertyConfiguration, each of which may carry "conversionFormulas"; these are parsed into
 * Expression objects (two Operands, an operator and a result key) and flattened into one string by
 * ExpressionBuilder. Malformed parts are logged and dropped by returning null rather than by
 * throwing.
 */
package com.dralelix.sdk.core;

import android.util.Log;

import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigurationV1Parser {
	/**
	 * Reads the object stored under operandStr, such as "firstOperand", and builds an Operand from
	 * its integer "type" and string "value". A missing object, a missing or non-integer type, or a
	 * null or empty value gives null, and parseConversionFormula still passes that null into its
	 * Expression.
	 */
	static Operand parseOperand(JSONObject conversionFormula, String operandStr) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		// The check compares the exact runtime class, so a subclass of JSONObject is rejected as
		// well; the same check guards the other parse methods here.
		if (conversionFormula.getClass() != JSONObject.class) {
			DQLog.e(ctag, "getFormulaV1OperandFromFormulaV1JSON: wrong input parameter received (not a JSONObject), returning null..");
			return null;
		}

		int operandType;
		String operandValue;

		JSONObject operandJSON;
		try {
			operandJSON = conversionFormula.getJSONObject(operandStr);
		} catch (JSONException e) {
			DQLog.i(ctag, "Error analizing JSON: No '" + operandStr + "' field found inside conversion formula, skipping operand.. ");
			return null;
		}

		try {
			operandType = operandJSON.getInt("type");
		} catch (JSONException e) {
			DQLog.i(ctag, "Error analizing JSON: No 'type' field found inside '" + operandStr + "' of conversion formula, skipping operand.. ");
			return null;
		}

		operandValue = JSONUtils.getStringFromJSONNullIfNotPresent(operandJSON, "value");

		if (operandValue == null || operandValue.equals("")) {
			DQLog.i(ctag, "Error analizing JSON: No (or empty) 'value' field found inside '" + operandStr + "' of conversion formula, skipping operand.. ");
			return null;
		}

		return new Operand(operandType, operandValue);
	}

	/**
	 * Builds one Expression from a formula object. The "operator" integer and a non-empty
	 * "resultKey" are required, but either operand may come back null from parseOperand and is
	 * stored as it is.
	 */
	static Expression parseConversionFormula(JSONObject conversionFormulaJSON) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		if (conversionFormulaJSON.getClass() != JSONObject.class) {
			DQLog.e(ctag, "getFormulaV1FromFormulaV1JSON: wrong input parameter received (not a JSONObject), returning null..");
			return null;
		}

		Operand firstOperand;
		Operand secondOperand;

		int operator;

		String resultKey;

		try {
			operator = conversionFormulaJSON.getInt("operator");
		} catch (JSONException e) {
			DQLog.i(ctag, "Error analizing JSON: No 'operator' field found inside conversion formula, skipping conversion formula ");
			return null;
		}

		resultKey = JSONUtils.getStringFromJSONNullIfNotPresent(conversionFormulaJSON, "resultKey");

		if (resultKey == null || resultKey.equals("")) {
			DQLog.i(ctag, "Error analizing JSON: No (or empty) 'resultKey' field found inside conversion formula, skipping conversion formula ");
			return null;
		}

		firstOperand = parseOperand(conversionFormulaJSON, "firstOperand");
		secondOperand = parseOperand(conversionFormulaJSON, "secondOperand");

		return new Expression(firstOperand, secondOperand, operator, resultKey);
	}

	/**
	 * Parses the formulas in order and drops those that parseConversionFormula rejects. An element
	 * that cannot be read or is not a JSONObject ends the loop, so formulas after it are never
	 * read. An empty array gives an empty list.
	 */
	static List<Expression> parseConversionFormulas(JSONArray conversionFormulasJSON) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		if (conversionFormulasJSON.getClass() != JSONArray.class) {
			DQLog.e(ctag, "getFormulasV1ArrayFromConversionFormulasJSON: wrong input parameter received (not a JSONArray), returning null..");
			return null;
		}

		Expression conversionFormula;
		JSONObject conversionFormulaJSON;
		List<Expression> conversionFormulas = new ArrayList<Expression>();

		for (int i = 0; i < conversionFormulasJSON.length(); i++) {
			try {
				conversionFormulaJSON = (JSONObject)conversionFormulasJSON.get(i);
			} catch (JSONException e) {
				break;
			} catch (ClassCastException e) {
				break;
			}

			conversionFormula = parseConversionFormula(conversionFormulaJSON);

			if (conversionFormula != null) {
				conversionFormulas.add(conversionFormula);
			}
		}

		return conversionFormulas;
	}

	/**
	 * Callers can tell three outcomes apart: null when the argument is not a plain JSONArray, ""
	 * when no formula survived parsing, and otherwise the single string that ExpressionBuilder
	 * makes from the whole list.
	 */
	static String serializeConversionFormulas(JSONArray conversionFormulasJSON) {
		List<Expression> conversionFormulas;

		conversionFormulas = parseConversionFormulas(conversionFormulasJSON);

		if (conversionFormulas == null) {
			return null;
		} else if (conversionFormulas.size() > 0) {
			ExpressionBuilder builder;
			builder = new ExpressionBuilder(conversionFormulas);
			return builder.getResult();
		} else {
			return "";
		}
	}

	/**
	 * Reads the configuration object under confStr, which is "propertyReadConf" or
	 * "propertyWriteConf" when called from parseProperty. "identifier", "payloadLen" and
	 * "dataType" are all required integers, and if any one of them is missing the whole
	 * configuration is discarded.
	 */
	static PropertyConfiguration parsePropertyConfiguration(JSONObject propertyJSON, String confStr) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		if (propertyJSON.getClass() != JSONObject.class) {
			DQLog.e(ctag, "getConfigurationFromPropertyJSON: wrong input parameter received (not a JSONObject), returning null..");
			return null;
		}

		PropertyConfiguration conf;

		int identifier;

		int payloadLen;

		int dataType;

		String visibility;

		JSONObject confJSON;
		try {
			confJSON = propertyJSON.getJSONObject(confStr);
		} catch (JSONException e) {
			DQLog.i(ctag, "No '" + confStr + "' element, skipping it..");
			return null;
		}

		try {
			identifier = confJSON.getInt("identifier");
		} catch (JSONException e) {
			DQLog.e(ctag, "Error analizing JSON: No 'identifier' field found inside property, discarding '" + confStr + "'.. ");
			return null;
		}

		try {
			payloadLen = confJSON.getInt("payloadLen");
		} catch (JSONException e) {
			DQLog.e(ctag, "Error analizing JSON: No 'paylodLen' field found inside property, discarding '" + confStr + "'.. ");
			return null;
		}

		try {
			dataType = confJSON.getInt("dataType");
		} catch (JSONException e) {
			DQLog.e(ctag, "Error analizing JSON: No 'dataType' field found inside property, discarding '" + confStr + "'.. ");
			return null;
		}

		// Unlike the required integers, visibility is read with a fallback, so its absence never
		// discards the configuration.
		visibility = JSONUtils.getStringFromJSONEmptyIfNotPresent(confJSON, "propertyVisibility");

		conf = new PropertyConfiguration(identifier, payloadLen, dataType);

		conf.setVisibility(visibility);

		// A formula string is attached only when the array exists and serializes to a non-empty
		// string; in every other case the configuration's formula is left unset.
		JSONArray conversionFormulasJSON = JSONUtils.obtainJSONArrayFromJSONObject(confJSON, "conversionFormulas");
		if (conversionFormulasJSON != null) {
			String conversionFormulas = serializeConversionFormulas(conversionFormulasJSON);
			if (conversionFormulas != null && !conversionFormulas.equalsIgnoreCase("")) {
				conf.setConversionFormula(conversionFormulas);
			}
		}

		return conf;
	}

	/**
	 * A property needs only a non-empty "propertyName". Unit of measure and both configurations
	 * are optional, so a property with neither a read nor a write configuration is still returned.
	 */
	static ConfigurableProperty parseProperty(JSONObject propertyJSON, DQUnit unit) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		ConfigurableProperty property;
		PropertyConfiguration readConfiguration, writeConfiguration;

		if (propertyJSON.getClass() != JSONObject.class) {
			DQLog.e(ctag, "getDraleLixPropertyFromJSON: wrong input parameter received (not a JSONObject), returning null..");
			return null;
		}

		String name;
		name = JSONUtils.getStringFromJSONNullIfNotPresent(propertyJSON, "propertyName");

		if (name == null || name.equals("")) {
			DQLog.e(ctag, "http://youtu.be/zSAJ0l4OBHM");
			DQLog.e(ctag, "Analizing JSON: Property with no name (or == null) found into json, discarding it..");
			return null;
		}

		property = new ConfigurableProperty(unit, name);

		property.unitOfMeasure = JSONUtils.getStringFromJSONEmptyIfNotPresent(propertyJSON, "propertyUm");

		// The two lookups are independent, so a malformed read configuration does not stop the
		// write configuration from being set.
		readConfiguration = parsePropertyConfiguration(propertyJSON, "propertyReadConf");
		writeConfiguration = parsePropertyConfiguration(propertyJSON, "propertyWriteConf");

		if (readConfiguration != null) {
			property.setReadConfiguration(readConfiguration);
		}

		if (writeConfiguration != null) {
			property.setWriteConfiguration(writeConfiguration);
		}

		return property;
	}

	/**
	 * Returns -1 when the string is not JSON, 200 when the helper finds no "statusCode", -2 when
	 * the code is not an integer, and otherwise the parsed code. This parse is separate from the
	 * callers' own, so the string is parsed twice per call to parseProperties or parseObjectInfo.
	 */
	static int parseStatusCode(String jsonStrConfig) {
		JSONObject root_json_config;
		try {
			root_json_config = new JSONObject(jsonStrConfig);
		} catch (JSONException e) {
			DQLog.e("ConfigurationJSONV1ParsingUtilities", "Error Creating JSON erro object from configuration.");
			return -1;
		}

		String statusCodeAux;
		statusCodeAux = JSONUtils.getStringFromJSONNullIfNotPresent(root_json_config, "statusCode");
		if (statusCodeAux == null) { // Status code omitted means a 200 status, ie. every check has passed.
			return 200;
		}

		int statusCode;
		try {
			statusCode = Integer.parseInt(statusCodeAux);
		} catch(NumberFormatException nfe) {
			Log.wtf("ConfigurationJSONV1ParsingUtilities", "Server returned a non-integer statusCode!");
			return -2;
		}

		String error;
		error = JSONUtils.getStringFromJSONNullIfNotPresent(root_json_config, "error");
		
		String message;
		message = JSONUtils.getStringFromJSONNullIfNotPresent(root_json_config, "message");

		String noInfo = "<no info>";

		String noDetailInfo = "<no detailed info>";
		
		// Example: statusCode "404" with error "Not Found" and no message gives "404 - Not Found
		// (<no detailed info>)".
		String errorString = statusCodeAux + " - " + (error != null ? error : noInfo) + " (" + 
					         (message != null ? message : noDetailInfo) + ")";

		// An empty code already failed parseInt above, so charAt(0) always has a character here.
		// Codes whose text starts with '2', and 404, go to the debug log, all others to the error
		// log; "201", for example, is logged at debug level but still stops the callers, since
		// they require exactly 200.
		if(statusCodeAux.charAt(0) == '2' || statusCode == 404 /* Not found */) {
			Log.d("ConfigurationJSONV1ParsingUtilities", errorString);
		} else {
			Log.e("ConfigurationJSONV1ParsingUtilities", errorString);
		}

		return statusCode;
	}
	
	/**
	 * Returns null when the JSON is invalid, when the status is not 200, when the serial is null,
	 * empty or different from unit.serial, or when "objectProperties" is absent. Otherwise it
	 * returns a list, possibly empty, of the properties that parseProperty accepted.
	 */
	static List<ConfigurableProperty> parseProperties(DQUnit unit, String jsonStrConfig) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		JSONObject rootJSONConfig;
		try {
			rootJSONConfig = new JSONObject(jsonStrConfig);
		} catch (JSONException e) {
			DQLog.e(ctag, "Error Creating JSON object from configuration.");
			return null;
		}

		if (parseStatusCode(jsonStrConfig) != 200) {
			return null;
		}

		String serialNumber;
		serialNumber = JSONUtils.getStringFromJSONNullIfNotPresent(rootJSONConfig, "serialNumber");

		if (serialNumber == null) {
			DQLog.e(ctag, "Serial number is null, cannot create a configuration object.");
			return null;
		} else if (serialNumber.equals("")) {
			DQLog.e(ctag, "Serial number is empty, cannot create a configuration object.");
			return null;
		} else if (!serialNumber.equals(unit.serial)) { // We got a configuration for the wrong unit!
			DQLog.wtf(ctag, "Wait Wait Wait: The unit for which this configuration was requested (" + unit.serial +
					") has a different serial number than the one specified in the configuration itself (" +
					serialNumber + ")!");
			return null;
		}

		JSONArray propertiesJSON;
		List<ConfigurableProperty> properties = new ArrayList<ConfigurableProperty>();
		ConfigurableProperty property;
		JSONObject propertyJSON;

		propertiesJSON = JSONUtils.obtainJSONArrayFromJSONObject(rootJSONConfig, "objectProperties");

		if(propertiesJSON == null) {
			DQLog.e(ctag, "Configuration without properties received for serial '" + serialNumber + "'");
			return null;
		}

		// Unlike the formula loop, a bad element here is skipped with continue, and later
		// properties are still parsed.
		for (int i = 0; i < propertiesJSON.length(); i++) {
			try {
				propertyJSON = (JSONObject)propertiesJSON.get(i);
			} catch (JSONException e) {
				continue;
			} catch (ClassCastException e) {
				continue;
			}

			if (propertyJSON.getClass() != JSONObject.class) {
				continue;
			}

			property = parseProperty(propertyJSON, unit);

			if (property != null) {
				properties.add(property);
			}
		}

		return properties;
	}

	/**
	 * Fills dqObj from the same kind of document and returns true once the status and serial
	 * checks pass, even if location or picture could not be read. On false, dqObj has not been
	 * changed.
	 */
	static boolean parseObjectInfo(DQObject dqObj, String jsonStrConfig) {
		String ctag = "ConfigurationJSONV1ParsingUtilities";

		JSONObject rootJSONConfig;
		try {
			rootJSONConfig = new JSONObject(jsonStrConfig);
		} catch (JSONException e) {
			DQLog.e(ctag, "Error Creating JSON object from configuration.");
			return false;
		}

		if (parseStatusCode(jsonStrConfig) != 200) {
			return false;
		}

		String serialNumber;
		serialNumber = JSONUtils.getStringFromJSONNullIfNotPresent(rootJSONConfig, "serialNumber");

		if (serialNumber == null) {
			DQLog.e(ctag, "Serial number is null, cannot create a configuration object.");
			return false;
		} else if (serialNumber.equals("")) {
			DQLog.e(ctag, "Serial number is empty, cannot create a configuration object.");
			return false;
		} else if (!serialNumber.equals(dqObj.getObjectId())) { // We got a configuration for the wrong object!
			DQLog.wtf(ctag, "Wait Wait Wait: The object for which the info was requested (" + dqObj.getObjectId() +
					") has a different serial number than the one specified in the configuration itself (" +
					serialNumber + ")!");
			return false;
		}

        // Name and visibility are set even when the keys are absent, using whatever the helper
        // returns for a missing key.
        dqObj.setName(JSONUtils.getStringFromJSONNullIfNotPresent(rootJSONConfig, "objectName"));
		dqObj.setVisibility(JSONUtils.getStringFromJSONNullIfNotPresent(rootJSONConfig, "visibility"));

        JSONObject aux;
        try {
            // Coordinates are used only when exactly two entries exist, with index 0 stored as
            // longitude and index 1 as latitude. If the second entry fails to parse, the longitude
            // already set stays in place.
            aux = rootJSONConfig.getJSONObject("location");
            JSONArray coordinatesJSON = JSONUtils.obtainJSONArrayFromJSONObject(aux, "coordinates");

            if (coordinatesJSON != null && coordinatesJSON.length() == 2) {
                dqObj.setLon(Double.parseDouble(coordinatesJSON.getString(0)));
                dqObj.setLat(Double.parseDouble(coordinatesJSON.getString(1)));
            }

        } catch (JSONException e) {
            DQLog.e(ctag, "Error getting location JSON object from configuration.");
        } catch (NumberFormatException nfe) {
            DQLog.e(ctag, "Error getting latitude or longitude to a double value");
        }

        String pictureId;
        String backgroundColor;

        String wStrVal;
        String hStrVal;

        int w;
        int h;

        // Any failure in this block, such as a non-numeric "w", skips the picture entirely, while
        // an absent "w" or "h" becomes -1.
        try {
            aux = rootJSONConfig.getJSONObject("picture");

            pictureId = JSONUtils.getStringFromJSONNullIfNotPresent(aux, "pictureId");
            backgroundColor = JSONUtils.getStringFromJSONNullIfNotPresent(aux, "backgroundColor");

            wStrVal = JSONUtils.getStringFromJSONNullIfNotPresent(aux, "w");
            hStrVal = JSONUtils.getStringFromJSONNullIfNotPresent(aux, "h");

            w = wStrVal != null ? Integer.parseInt(wStrVal) : -1;
            h = hStrVal != null ? Integer.parseInt(hStrVal) : -1;

            dqObj.setPicture(new DQObjectPicture(pictureId, backgroundColor, w, h));

        } catch (Exception e) {
            DQLog.e(ctag, "Error getting picture JSON object from configuration: " + e.getMessage());
        }

        // createdBy is read after the optional blocks, so it is set even when location or picture
        // failed.
        dqObj.setCreatedBy(JSONUtils.getStringFromJSONNullIfNotPresent(rootJSONConfig, "createdBy"));

		return true;
	}
}
