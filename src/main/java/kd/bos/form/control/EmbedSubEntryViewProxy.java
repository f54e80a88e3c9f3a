package kd.bos.form.control;

import kd.bos.form.IClientViewProxy;

/**
 * The client view proxy of embedded sub-entry grids: their entry properties (such as the sub-entry
 * data of every parent row, "subdata") go to the client through the form's proxy.
 */
public class EmbedSubEntryViewProxy {

	private final IClientViewProxy clientViewProxy;

	public EmbedSubEntryViewProxy(IClientViewProxy clientViewProxy) {
		this.clientViewProxy = clientViewProxy;
	}

	/**
	 * Sets the value shown in one cell of the embedded grid, in the sub-entry rows of the parent
	 * row.
	 */
	public void setEntryFieldValue(EntryGrid grid, String fieldKey, int rowIndex, int parentRowIndex, Object value) {
		clientViewProxy.invokeControlMethod(grid.getKey(), "setEntryFieldValue", fieldKey, rowIndex, parentRowIndex,
				value);
	}

	/**
	 * Sets an entry property of the embedded grid with this key on the client.
	 */
	public void setEntryProperty(String key, String property, Object value) {
		clientViewProxy.setEntryProperty(key, property, value);
	}
}
