package kd.bos.form.control;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Entry grid whose rows form a tree (each row may have a parent row); the client shows it with
 * expandable nodes.
 */
@KSObject
@SdkPublic
public class TreeEntryGrid extends EntryGrid {

	/**
	 * Expands the tree node of the row (by row index) on the client, one level.
	 */
	@KSMethod
	public void expandOne(int rowIndex) {
		clientViewProxy.invokeControlMethod(getKey(), "expandOne", rowIndex);
	}
}
