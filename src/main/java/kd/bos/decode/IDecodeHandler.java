/*
 * Decodes what the client encoded with a form's kdEncoding: a single text, or the encoded rule,
 * operation and filter entries of designer metadata maps, which are decoded in place.
 */
package kd.bos.decode;

import java.util.Map;

import kd.bos.form.control.FormDesigner;

public interface IDecodeHandler {

	String decode(String value);

	void decode(Map<String, Object> value, FormDesigner control);
}
