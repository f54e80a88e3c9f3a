/*
 * Reporter contract with a factory that wraps a LogObject in the error reporter.
 */
package kd.bos.form.log;

public interface IFormBehaviorReporter {

	void report();

	public static IFormBehaviorReporter createErrorReporter(LogObject object) {
		return new FormBehaviorErrorReporter(object);
	}
}
