// Stand-in for the platform's ListField: one field a list query selects or totals (its key, its key in the list, and the entity it belongs to).
package kd.bos.entity.datamodel;

public class ListField {
    private String key;
    private String listFieldKey;
    private String entityName;

    public ListField() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
