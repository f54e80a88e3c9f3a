// Stand-in for the platform's ErrorLevel: the level of a validation message.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error,
    Warning,
    Info,
    FatalError
}
