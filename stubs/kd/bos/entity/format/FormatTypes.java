// Stand-in for the platform's FormatTypes: the kinds of value FormatFactory has a formatter for.
package kd.bos.entity.format;

public enum FormatTypes {
    Currency
}
