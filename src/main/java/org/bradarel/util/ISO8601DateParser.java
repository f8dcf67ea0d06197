package org.bradarel.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes ISO 8601 date-times such as "2015-08-20T10:00:00Z", "2015-08-20T12:00:00+02:00"
 * or "2015-08-20T10:00:00.250+0000". Written dates are always in UTC with a trailing "Z".
 */
public class ISO8601DateParser {

	/**
	 * Throws ParseException for text that is not a whole ISO 8601 date-time with a zone.
	 */
	public static Date parse(String input) throws ParseException {
		String s = input.trim();
		// "Z" and "+hh:mm" become "+0000" and "+hhmm", the form that SimpleDateFormat's Z reads
		if (s.endsWith("Z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		} else if (s.matches(".*[+-]\\d\\d:\\d\\d")) {
			s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
		}
		String pattern = s.matches(".*T\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}") ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(s, position);
		if (date == null || position.getIndex() != s.length()) {
			throw new ParseException("Not an ISO 8601 date: " + input, position.getErrorIndex());
		}
		return date;
	}

	public static String toString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
