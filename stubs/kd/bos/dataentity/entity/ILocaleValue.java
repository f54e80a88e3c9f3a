// Stand-in for the platform's ILocaleValue: a value held per locale, read in the current locale.
package kd.bos.dataentity.entity;

public interface ILocaleValue {
    /** The text in the current locale, falling back to the default locale. */
    String getLocaleValue();
}
