package kd.bos.form;

/**
 * String values kept for one form page between requests.
 */
public interface IPageCache {

	String get(String key);

	void put(String key, String value);

	/**
	 * Drops the value kept under the key.
	 */
	void remove(String key);

	/**
	 * Makes the values put so far last beyond this request.
	 */
	void saveChanges();
}
