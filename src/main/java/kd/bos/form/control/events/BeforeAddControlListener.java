/*
 * Listener told before a control is added, with a BeforeAddControlEvent.
 */
package kd.bos.form.control.events;

public interface BeforeAddControlListener {
	
	void beforeAddControl(BeforeAddControlEvent args);

}
