// Stand-in for the platform's UserConfig: one stored personal setting of a user (id, key, user, setting text).
package kd.bos.entity.userconfig;

import java.io.Serializable;

/** A config not read from the store has a null id. */
public class UserConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String key;
    private long userId;
    private String setting;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
