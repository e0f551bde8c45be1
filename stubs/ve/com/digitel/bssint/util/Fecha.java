package ve.com.digitel.bssint.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's shared library (ve.com.digitel.bssint), which can't be had here.
 * Callers write patterns in capitals ("DD/MM/YYYY", "HH:MM:SS"); they are mapped to the
 * SimpleDateFormat letters for day, year, minutes and seconds.
 */
public class Fecha {

	public static String dateToString(Date date, String pattern) {
		String format = pattern.replace("DD", "dd").replace("YYYY", "yyyy")
				.replace("HH:MM", "HH:mm").replace(":SS", ":ss");
		return new SimpleDateFormat(format).format(date);
	}
}
