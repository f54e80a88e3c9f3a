/*
 * Status of a bill form. The first three values share their integers with OperationStatus, so a form
 * status converts to the bill status of the same value; a bill can also be opened as submitted or
 * audited.
 */
package kd.bos.bill;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum BillOperationStatus {
	ADDNEW(0), EDIT(1), VIEW(2), SUBMIT(3), AUDIT(4);

	private final int value;

	BillOperationStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The status with this integer value; an unknown value throws IllegalArgumentException.
	 */
	public static BillOperationStatus forValue(int value) {
		for (BillOperationStatus s : values()) {
			if (s.value == value) {
				return s;
			}
		}
		throw new IllegalArgumentException("Unknown BillOperationStatus value: " + value);
	}
}
