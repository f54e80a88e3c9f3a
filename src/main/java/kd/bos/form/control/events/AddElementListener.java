/*
 * Listener told after an element has been added, with an AddElementEvent.
 */
package kd.bos.form.control.events;

/**
 * add住的监听
 *
 */
public interface AddElementListener {
	
	void afterAddElement(AddElementEvent args);

}
