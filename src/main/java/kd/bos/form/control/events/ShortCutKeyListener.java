/*
 * Listener told when a shortcut key combination is pressed in a form designer.
 */
package kd.bos.form.control.events;

public interface ShortCutKeyListener {

	void keyDown(KeyPressArgs args);
}
