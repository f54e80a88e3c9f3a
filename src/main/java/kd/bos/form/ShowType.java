/*
 * How a form is shown on the client. The integer value is what metadata stores and the client
 * receives; 7, a new tab of the main page, is the default show type of a form config.
 */
package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ShowType {
	Modal(0),
	NonModal(1),
	NewWindow(2),
	InContainer(3),
	Floating(4),
	NewTabPage(5),
	IFrame(6),
	MainNewTabPage(7),
	InCurrentForm(8),
	ReplaceHomePage(9);

	private final int value;

	ShowType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The show type with this integer value; an unknown value throws IllegalArgumentException.
	 */
	public static ShowType forValue(int value) {
		for (ShowType t : values()) {
			if (t.value == value) {
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown ShowType value: " + value);
	}
}
