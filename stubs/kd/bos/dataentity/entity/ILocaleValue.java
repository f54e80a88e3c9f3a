// Stand-in for the platform's ILocaleValue: a value held per locale, read in the current locale.
package kd.bos.dataentity.entity;

public interface ILocaleValue {
    String getItem(String locale);

    void setItem(String locale, String value);

    /** The text in the current locale, falling back to the default locale. */
    String getLocaleValue();

    void setLocaleValue(String value);
}
