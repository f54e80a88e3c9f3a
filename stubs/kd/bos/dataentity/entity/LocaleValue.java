// Stand-in for the platform's LocaleValue: a data value holding text per locale (a localized field's value).
package kd.bos.dataentity.entity;

public class LocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleValue() {
    }

    /** A value holding text for the current locale. */
    public LocaleValue(String value) {
        super(value);
    }
}
