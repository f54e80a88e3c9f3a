// Stand-in for the platform's PageCache: one page's string values in an in-memory map.
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
	private final Map<String, String> values = new LinkedHashMap<>();

	/** One cache per page; its values live in this object, so the page id is not kept. */
	public PageCache(String pageId) {
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public void put(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void remove(String key) {
		values.remove(key);
	}

	/** Values live in this page's map already; there is no shared store to write them to. */
	@Override
	public void saveChanges() {
	}

	public Map<String, String> getAll() {
		return values;
	}
}
