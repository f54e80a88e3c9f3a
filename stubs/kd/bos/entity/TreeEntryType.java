// Stand-in for the platform's TreeEntryType: the row type of a tree entry, whose rows are linked to their parent row ("pid" holds the parent's "id").
package kd.bos.entity;

public class TreeEntryType extends EntryType implements ITreeEntryType {
    public TreeEntryType() {
    }

    public TreeEntryType(String name) {
        super(name);
    }
}
