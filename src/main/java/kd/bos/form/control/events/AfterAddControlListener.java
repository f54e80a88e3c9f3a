/*
 * Listener told after a form designer has added a control, with an AfterAddControlEvent.
 */
package kd.bos.form.control.events;

public interface AfterAddControlListener {

	void afterAddControl(AfterAddControlEvent event);
}
