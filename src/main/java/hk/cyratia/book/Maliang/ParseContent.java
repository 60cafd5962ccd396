/*
 * Parses a brace-delimited text into maps. parseToMap splits on "};" into key=value entries, and
 * getlanguage further splits each value on ";" into inner key=value maps. For example,
 * "EN={title=Hi;body=Yo};" becomes "EN" mapped to {title=Hi, body=Yo}.
 */
package hk.cyratia.book.Maliang;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ParseContent {
	/**
	 * Replaced by a new map on every parseToMap call, so an earlier result is not reused.
	 */
	private HashMap<String, String> map;
	private Context context;
	
	public ParseContent(Context context) {
	    this.context = context;
	}

	public Map<String, String> parseToMap(String content) {
		int inc = 0;
		map = new HashMap<String, String>();

		// Each "{" becomes a space, so "EN={title=Hi" turns into "EN= title=Hi" and the value
		// keeps a leading space that later trimming removes.
		content = content.replaceAll("\\{", " ");
		String[] parts = content.split("\\};");
		
		for (inc = 0; inc < parts.length; inc++) {
			int index = parts[inc].trim().indexOf("=");
			int end = parts[inc].trim().length();
			
			// The key is everything before the first "=", trimmed. Parts with no "=" are skipped,
			// and a repeated key keeps its last value.
			if (index != -1)
				map.put(parts[inc].trim().substring(0, index).trim(), parts[inc].trim()
						.substring(index + 1, end));
		}
		return map;
	}
	
	public Map<String, Map<String, String>> getlanguage(String content) {
		HashMap<String, Map<String, String>> lan_map = new HashMap<String, Map<String, String>>();
		Map<String, String> map = parseToMap(content);
		Map<String, String> innerMap;
		String key;
		String[] pairs;
		
		int pairIndex = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			key = entry.getKey();
			
			pairs = entry.getValue().split("\\;");
			innerMap = new HashMap<String, String>();
			
			for (pairIndex = 0; pairIndex < pairs.length; pairIndex++) {
				int index = pairs[pairIndex].trim().indexOf("=");
				int end = pairs[pairIndex].trim().length();
				if (index != -1) {
					// The inner key is the text before the first "=" of the trimmed pair. For "
					// title=Hi" that gives key "title" and value "Hi".
					innerMap.put(pairs[pairIndex].trim().substring(0, index), pairs[pairIndex].trim().substring(index + 1,
							end));
				}
			}
			lan_map.put(key, innerMap);
		}
		return lan_map;

	}
}
