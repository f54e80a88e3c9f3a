package kd.bos.form;

/**
 * One control method call queued for the client: the control key, the method name and its
 * arguments. The lower-case accessor names are those of the client protocol.
 */
public interface ICallParameter {

	String getkey();

	String getmethodname();

	Object[] getargs();
}
