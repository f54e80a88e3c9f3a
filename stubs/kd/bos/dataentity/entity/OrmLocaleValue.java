// Stand-in for the platform's OrmLocaleValue: a localized field's value as the ORM loads it (text per locale).
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleValue {
    private static final long serialVersionUID = 1L;
}
