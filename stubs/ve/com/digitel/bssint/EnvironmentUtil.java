package ve.com.digitel.bssint;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Stand-in for the maker's shared library (ve.com.digitel.bssint), which can't be had here.
 * Reads resources from the classpath; a resource that is not there throws.
 */
public class EnvironmentUtil {

	public static ResourceBundle getResourceAsProperties(String name) throws IOException {
		try (InputStream in = open(name)) {
			return new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	public static String getStringResource(String name) throws IOException {
		try (InputStream in = open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static InputStream open(String name) throws FileNotFoundException {
		InputStream in = EnvironmentUtil.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException("Recurso no encontrado en el classpath: " + name);
		}
		return in;
	}
}
