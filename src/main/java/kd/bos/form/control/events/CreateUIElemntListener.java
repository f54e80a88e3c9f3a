/*
 * Listener of a form designer that creates UI elements, for an entity item or for an element type.
 */
package kd.bos.form.control.events;

public interface CreateUIElemntListener {

	void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e);

	void createUIByType(CreateUIByTypeEvent e);
}
