// Stand-in for the platform's SubEntryType: the row type of a sub-entry, whose rows hang under the current row of its parent entry.
package kd.bos.entity;

public class SubEntryType extends EntryType {
    public SubEntryType(String name) {
        super(name);
    }
}
