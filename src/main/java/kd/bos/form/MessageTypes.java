package kd.bos.form;

/**
 * Kind of message box the client shows for a showMessage action.
 */
public enum MessageTypes {
	Default
}
