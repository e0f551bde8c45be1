package ve.com.digitel.bssint.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's shared library (ve.com.digitel.bssint), which can't be had here.
 * Formats a date with a SimpleDateFormat pattern.
 */
public class Fecha {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
