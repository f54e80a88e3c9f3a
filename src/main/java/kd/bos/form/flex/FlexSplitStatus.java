package kd.bos.form.flex;

/**
 * Split state of a flex column in an entry grid, as the grid configuration stores it: 1 split
 * into one column per dimension, 0 merged into one column, -1 not set (the field's default
 * applies).
 */
public enum FlexSplitStatus {

    NoSet(-1),
    Merge(0),
    Split(1);

    private final int status;

    FlexSplitStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The state stored as the given number; an unknown number counts as not set.
     */
    public static FlexSplitStatus valueOf(int status) {
        for (FlexSplitStatus value : values()) {
            if (value.status == status) {
                return value;
            }
        }
        return NoSet;
    }
}
