/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.language;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

/** A project's language mappings: configuration id (null for all) to content type id to language id. */
public class ProjectLanguageConfiguration {
	private final Map<String, Map<String, String>> mappings = new HashMap<String, Map<String, String>>();

	public Map<String, Map<String, String>> getContentTypeMappings() {
		Map<String, Map<String, String>> copy = new HashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : mappings.entrySet()) {
			copy.put(e.getKey(), new TreeMap<String, String>(e.getValue()));
		}
		return copy;
	}

	public String getLanguageForContentType(ICConfigurationDescription configuration, String contentTypeId) {
		Map<String, String> map = mappings.get(configuration == null ? null : configuration.getId());
		return map == null ? null : map.get(contentTypeId);
	}

	public void addContentTypeMapping(ICConfigurationDescription configuration, String contentType, String language) {
		String key = configuration == null ? null : configuration.getId();
		Map<String, String> map = mappings.get(key);
		if (map == null) {
			map = new TreeMap<String, String>();
			mappings.put(key, map);
		}
		map.put(contentType, language);
	}
}
