package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

/**
 * The buttons a confirm box offers. The integer value is what the client receives.
 */
@SdkPublic
public enum MessageBoxOptions {
	OKCancel(1),
	YesNo(4);

	private final int value;

	MessageBoxOptions(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
