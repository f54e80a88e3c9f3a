// Stand-in for the platform's EntryType: the row type of an entry, with its key field and whether typing into that field of the last row adds a row.
package kd.bos.entity;

public class EntryType extends EntityType {
    private String keyField;
    private boolean quickAdd;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }

    public String getKeyField() {
        return keyField;
    }

    public boolean isQuickAdd() {
        return quickAdd;
    }
}
