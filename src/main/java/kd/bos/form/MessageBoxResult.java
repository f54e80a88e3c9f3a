package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

/**
 * The button the user pressed to close a confirm box. The integer value is what the client sends
 * back, and the key of a custom button caption.
 */
@SdkPublic
public enum MessageBoxResult {
	None(0),
	OK(1),
	Cancel(2),
	Yes(6),
	No(7);

	private final int value;

	MessageBoxResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The result with this integer value; an unknown value gives None.
	 */
	public static MessageBoxResult forValue(int value) {
		for (MessageBoxResult r : values()) {
			if (r.value == value) {
				return r;
			}
		}
		return None;
	}
}
