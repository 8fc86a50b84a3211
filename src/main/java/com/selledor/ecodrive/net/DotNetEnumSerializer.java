/*
 * Writes an enum as a number for the server. It adds one to the Java ordinal when the enum class
 * implements OneStartEnum, and writes the ordinal unchanged for ZeroStartEnum. Each write is also
 * passed to Utils.shortLong as a message naming the constant and the number written.
 */
package com.selledor.ecodrive.net;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.selledor.ecodrive.model.OneStartEnum;
import com.selledor.ecodrive.model.ZeroStartEnum;
import com.selledor.ecodrive.util.Utils;

import java.io.IOException;

public class DotNetEnumSerializer<T extends Enum<T>> extends JsonSerializer<Enum<T>> {

	private Class<T> enumClass = null;

	public DotNetEnumSerializer(Class<T> enumClazz) {
		super();
		this.enumClass = enumClazz;
	}

	/**
	 * Checks only the interfaces the enum class declares itself, the same test
	 * DotNetEnumDeserializer uses.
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

	/**
	 * Reports the enum class given at construction as the handled type; the cast through raw Class
	 * is needed because Class<T> cannot be cast straight to Class<Enum<T>>.
	 */
	@Override
	public Class<Enum<T>> handledType() {
		return (Class<Enum<T>>) (Class) this.enumClass;
	}

	@Override
	public void serialize(Enum<T> value, JsonGenerator gen,
			SerializerProvider serializers) throws IOException {

		// An enum class with neither marker interface writes nothing for the value.
		if (this.isOneStartEnum()) {
			// The third constant has ordinal 2 and is written as 3, which DotNetEnumDeserializer
			// reads back to the same constant.
			int ordinal = (value != null ? value.ordinal() + 1 : 0);
			gen.writeNumber(ordinal);
			Utils.shortLong(value.name()+" enum starts from 1 on server CORRECTING ENUM: " + ordinal);
		} else if (this.isZeroStartEnum()) {
			// The ordinal is written unchanged, so the first constant goes out as 0.
			int ordinal = (value != null ? value.ordinal() : 0);
			gen.writeNumber(ordinal);
			Utils.shortLong(value.name()+" enum starts from 0 on server CORRECTING ENUM: " + ordinal);
		}
	}
}
