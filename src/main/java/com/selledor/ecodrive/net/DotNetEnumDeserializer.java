/*
 * Reads an integer from JSON and turns it into a constant of the enum class given at construction.
 * The OneStartEnum and ZeroStartEnum marker interfaces tell it whether the server's numbering
 * starts at 1 or at 0.
 */
package com.selledor.ecodrive.net;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.selledor.ecodrive.model.OneStartEnum;
import com.selledor.ecodrive.model.ZeroStartEnum;

import java.io.IOException;
import java.lang.reflect.Field;

public class DotNetEnumDeserializer<T extends Enum<T>> extends
		JsonDeserializer<T> {

	private Class<T> enumClass = null;

	public DotNetEnumDeserializer(Class<T> enumClazz) {
		super();
		this.enumClass = enumClazz;
	}

	/**
	 * Only interfaces the enum class declares itself are checked, so a marker inherited through
	 * another interface is not seen.
	 */
	private boolean isOneStartEnum() {
		boolean result = false;
		Class<?>[] interfaces = this.enumClass.getInterfaces();
		for (Class<?> i : interfaces) {
			if (i.equals(OneStartEnum.class)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean isZeroStartEnum() {
		boolean result = false;
		Class<?>[] interfaces = this.enumClass.getInterfaces();
		for (Class<?> i : interfaces) {
			if (i.equals(ZeroStartEnum.class)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public T deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {

		int ordinal = parser.getIntValue();
		if (this.isZeroStartEnum()) {
			// The number indexes the array of public fields, and the name found there goes to
			// Enum.valueOf; an index outside the array throws.
			Field[] fields = this.enumClass.getFields();
			String name = fields[ordinal].getName();
			
			return Enum.valueOf(this.enumClass, name);
		} else if (this.isOneStartEnum()) {
			// Zero from a one-start server means no value and gives null; a 3 reads fields[2].
			if (ordinal == 0) {
				return null;
			}
			Field[] fields = this.enumClass.getFields();
			String name = fields[ordinal - 1].getName();
			return Enum.valueOf(this.enumClass, name);
		} else {
			// An enum with neither marker always deserializes to null.
			return null;
		}
	}

}
