/*
 * Turns a JSON date text into a Calendar. The text holds epoch milliseconds inside parentheses,
 * with an optional signed offset after them. The milliseconds set the instant and the offset only
 * sets the calendar's time zone.
 */
package com.selledor.ecodrive.net;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public class DotNetDateDeserializer extends StdScalarDeserializer<Calendar> {

	public DotNetDateDeserializer() {
		super(Calendar.class);
	}

	@Override
	public Calendar deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

		String dateString = jp.getText();
		String mills = null;
		String UTCOffset = null;

		// The plus sign is tested first; the minus branch splits on the first '-' anywhere in the
		// text.
		if (dateString.contains("+")) {
			mills = dateString.substring(dateString.indexOf('(') + 1,
					dateString.indexOf('+'));
			UTCOffset = dateString.substring(dateString.indexOf('+'),
					dateString.indexOf(')'));
		} else if (dateString.contains("-")) {
			mills = dateString.substring(dateString.indexOf('(') + 1,
					dateString.indexOf('-'));
			UTCOffset = dateString.substring(dateString.indexOf('-'),
					dateString.indexOf(')'));
		} else {
			mills = dateString.substring(dateString.indexOf('(') + 1,
					dateString.indexOf(')'));
			UTCOffset = null;
		}

		String utc;
		if (UTCOffset != null) {
			// The offset must be a sign and four digits, so '+0130' becomes GMT+01:30; a shorter
			// offset makes substring throw.
			utc = "GMT" + UTCOffset.substring(0, 3) + ":"
					+ UTCOffset.substring(3, 5);
		} else
			utc = "GMT";

		// For '(1000+0130)', mills is '1000', so the instant is one second after the epoch
		// whatever the offset; text that is not a number throws NumberFormatException.
		long longitude = Long.parseLong(mills);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(utc));
		cal.setTimeInMillis(longitude);

		return cal;
	}

}
