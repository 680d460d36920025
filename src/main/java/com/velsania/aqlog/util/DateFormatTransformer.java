package com.velsania.aqlog.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

/**
 * Writes dates in the backup as text with milliseconds and zone offset, and reads them back to the
 * same instant.
 */
public class DateFormatTransformer implements Transform<Date> {

	private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	@Override
	public Date read(String value) throws Exception {
		return new SimpleDateFormat(PATTERN, Locale.US).parse(value);
	}

	@Override
	public String write(Date value) throws Exception {
		return new SimpleDateFormat(PATTERN, Locale.US).format(value);
	}
}
