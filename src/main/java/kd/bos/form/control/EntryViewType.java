package kd.bos.form.control;

import kd.sdk.annotation.SdkPublic;

/**
 * How an entry grid shows its rows: as a grid, or tiled as cards. The string value is what the
 * grid state keeps and the client receives.
 */
@SdkPublic
public enum EntryViewType {
	GridView("gridview"),
	TiledView("tiledview");

	private final String value;

	EntryViewType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
