/*
 * How a list pages its rows. Default (1) is what the client assumes and is not sent; a lookup (F7)
 * list always uses mode 2.
 */
package kd.bos.list;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum PageMode {
	Default(1), LookUp(2);

	private final int pageMode;

	PageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public int getPageMode() {
		return pageMode;
	}

	/**
	 * The mode with this integer value; a value no mode has gives Default.
	 */
	public static PageMode valueOf(int pageMode) {
		for (PageMode m : values()) {
			if (m.pageMode == pageMode) {
				return m;
			}
		}
		return Default;
	}
}
