package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a grid cell is clicked or double clicked.
 */
@SdkPublic
public interface CellClickListener {

	default void cellClick(CellClickEvent evt) {
	}

	default void cellDoubleClick(CellClickEvent evt) {
	}
}
