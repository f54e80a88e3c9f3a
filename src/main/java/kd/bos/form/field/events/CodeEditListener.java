/*
 * Listener that supplies hints to a code editor while the user types: customHints for the
 * plugin's own words, getHints for the editor's hint list. The word map carries what the client
 * sent and the listener puts its answer into it.
 */
package kd.bos.form.field.events;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface CodeEditListener {

	default void customHints(Map<String, Object> word) {
	}

	default void getHints(Map<String, Object> word) {
	}
}
