/*
 * Lets form plugins change the client's control metadata before a form opens: each entry added to
 * getItems is a control's metadata (at least its "id"), and each entry of getInvisibleInstructions
 * hides a control. The show parameter sends the non-empty lists under "metas".
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class LoadCustomControlMetasArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> config;

	private final List<Map<String, Object>> items = new ArrayList<>();

	private final List<Object> invisibleInstructions = new ArrayList<>();

	public LoadCustomControlMetasArgs(FormShowParameter source, Map<String, Object> config) {
		super(source);
		this.config = config;
	}

	/**
	 * The client config built so far.
	 */
	@KSMethod
	public Map<String, Object> getConfig() {
		return config;
	}

	@KSMethod
	public List<Map<String, Object>> getItems() {
		return items;
	}

	@KSMethod
	public List<Object> getInvisibleInstructions() {
		return invisibleInstructions;
	}
}
