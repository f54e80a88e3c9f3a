// Stand-in for the platform's FlexGridConfigRow: the column setting of a flex field, with whether and how its split columns show.
package kd.bos.entity.operate;

public class FlexGridConfigRow extends GridConfigurationRow {
    private static final long serialVersionUID = 1L;

    private boolean defaultSplit;
    private int flexMaxSize;

    /** Whether the flex field shows split into one column per dimension by default. */
    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }

    /** The most split columns shown; 0 for no limit. */
    public int getFlexMaxSize() {
        return flexMaxSize;
    }

    public void setFlexMaxSize(int flexMaxSize) {
        this.flexMaxSize = flexMaxSize;
    }
}
