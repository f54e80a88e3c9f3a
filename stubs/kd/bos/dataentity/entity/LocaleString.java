// Stand-in for the platform's LocaleString: a map of locale -> text; zh_CN is the default locale, and missing items may come from a resource provider.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_LOCALE = "zh_CN";

    private transient IMetadataResourceProvider resourceProvider;
    private String resName;
    private String resourceId;

    public LocaleString() {
    }

    /** A locale string holding value for the current locale. */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    /** A locale string holding the text of value for the locale. */
    public LocaleString(String locale, Object value) {
        put(locale, value == null ? null : value.toString());
    }

    /** A locale string holding the given locale -> text items (null gives null). */
    public static LocaleString fromMap(Map<String, String> items) {
        if (items == null) {
            return null;
        }
        LocaleString ls = new LocaleString();
        ls.putAll(items);
        return ls;
    }

    public static String currentLocale() {
        Lang lang = Lang.get();
        return lang == null ? DEFAULT_LOCALE : lang.toString();
    }

    public String getItem(String locale) {
        String value = get(locale);
        if (value == null && resourceProvider != null && resName != null && resourceId != null) {
            value = resourceProvider.getResourceValue(resName, resourceId, locale);
        }
        return value;
    }

    public void setItem(String locale, String value) {
        put(locale, value);
    }

    public String getDefaultItem() {
        return getItem(DEFAULT_LOCALE);
    }

    /** The text in the current locale, falling back to the default locale. */
    public String getLocaleValue() {
        String value = getItem(currentLocale());
        return value == null || value.isEmpty() ? getDefaultItem() : value;
    }

    public void setLocaleValue(String value) {
        put(currentLocale(), value);
    }

    public String getLocaleValue_zh_CN() {
        return getDefaultItem();
    }

    public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
