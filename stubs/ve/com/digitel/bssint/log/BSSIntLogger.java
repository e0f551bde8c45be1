package ve.com.digitel.bssint.log;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's shared library (ve.com.digitel.bssint), which can't be had here.
 * Gives the log4j logger of a class.
 */
public class BSSIntLogger {

	public static Logger getBSSIntLogger(Class clazz) {
		return Logger.getLogger(clazz);
	}
}
