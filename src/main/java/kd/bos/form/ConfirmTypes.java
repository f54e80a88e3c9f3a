package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

/**
 * What a confirm box asks about, which sets its icon and wording on the client: a plain question,
 * or whether to save (or drop) unsaved changes.
 */
@SdkPublic
public enum ConfirmTypes {
	Default(0),
	Save(1);

	private final int value;

	ConfirmTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
