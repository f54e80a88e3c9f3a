// Stand-in for the platform's PageCache: one page's string values in an in-memory map.
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
	private final String pageId;
	private final Map<String, String> values = new LinkedHashMap<>();

	public PageCache(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, String value) {
		values.put(key, value);
	}

	/** Values live in this page's map already; there is no shared store to write them to. */
	@Override
	public void saveChanges() {
	}

	public void remove(String key) {
		values.remove(key);
	}

	public Map<String, String> getAll() {
		return values;
	}
}
