// Stand-in for the platform's ILocaleString: localized text, one string per locale (toString gives the current locale's text).
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue {
}
