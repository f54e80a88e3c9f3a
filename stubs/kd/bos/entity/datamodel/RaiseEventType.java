// Stand-in for the platform's RaiseEventType: the data events that make form rules run.
package kd.bos.entity.datamodel;

public enum RaiseEventType {
    /** Rows were loaded or bound (rules run on every row given). */
    Initialized,
    /** A property value changed on the rows given. */
    PropertyChanged
}
