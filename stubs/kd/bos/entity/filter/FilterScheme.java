// Stand-in for the platform's FilterScheme: a user's saved filter of a form (name per language, owner, the rows as Base64 text, default/fixed/shared flags).
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAlias;

import kd.bos.dataentity.entity.LocaleString;

/**
 * scheme, org and batchFilter hold the serialized (Base64) rows, organisations and batch filter
 * as the scheme bar stores them. The name is kept per language in localeFilterScheme;
 * setSchemeName sets the current language's one. The flags are also read from JSON under the
 * names the scheme bar uses (isDefault, isFixed, isShare).
 */
public class FilterScheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String formId;
    private long userId;
    private String scheme;
    private String org;
    private String batchFilter;
    private boolean isDefault;
    private boolean isFixed;
    private boolean isShare;
    private String description;
    private Map<String, FilterSchemeL> localeFilterScheme = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The name in the current language, else the first name kept; null without names. */
    public String getSchemeName() {
        FilterSchemeL l = localeFilterScheme.get(LocaleString.currentLocale());
        if (l == null && !localeFilterScheme.isEmpty()) {
            l = localeFilterScheme.values().iterator().next();
        }
        return l == null ? null : l.getName();
    }

    public void setSchemeName(String schemeName) {
        localeFilterScheme.computeIfAbsent(LocaleString.currentLocale(), k -> new FilterSchemeL()).setName(schemeName);
    }

    public Map<String, FilterSchemeL> getLocaleFilterScheme() {
        return localeFilterScheme;
    }

    public void setLocaleFilterScheme(Map<String, FilterSchemeL> localeFilterScheme) {
        this.localeFilterScheme = localeFilterScheme == null ? new LinkedHashMap<>() : localeFilterScheme;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getBatchFilter() {
        return batchFilter;
    }

    public void setBatchFilter(String batchFilter) {
        this.batchFilter = batchFilter;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @JsonAlias("isDefault")
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isFixed() {
        return isFixed;
    }

    @JsonAlias("isFixed")
    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public boolean isShare() {
        return isShare;
    }

    @JsonAlias("isShare")
    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public String getDescription() {
        return description;
    }

    /** Sets the description, also on the current language's entry. */
    public void setDescription(String description) {
        this.description = description;
        localeFilterScheme.computeIfAbsent(LocaleString.currentLocale(), k -> new FilterSchemeL())
                .setDescription(description);
    }
}
