package ve.com.digitel.bssint.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the maker's shared library (ve.com.digitel.bssint), which can't be had here.
 * Keeps a template whose placeholders are written ${name}, and fills them from a context map.
 */
public class NameSustitutionCmdAdapter {

	private String template;

	public void init(String template) {
		this.template = template;
	}

	public String assembly(Map context) {
		String result = template;
		for (Iterator it = context.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result = result.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return result;
	}
}
