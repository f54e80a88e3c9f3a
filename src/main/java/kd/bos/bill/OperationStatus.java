/*
 * Status a form is opened in: adding a new record, editing an existing one, or only viewing it. The
 * integer value is what the client and the "Status" open parameter carry.
 */
package kd.bos.bill;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum OperationStatus {
	ADDNEW(0), EDIT(1), VIEW(2);

	private final int value;

	OperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The status with this integer value; an unknown value throws IllegalArgumentException.
	 */
	public static OperationStatus forValue(int value) {
		for (OperationStatus s : values()) {
			if (s.value == value) {
				return s;
			}
		}
		throw new IllegalArgumentException("Unknown OperationStatus value: " + value);
	}
}
