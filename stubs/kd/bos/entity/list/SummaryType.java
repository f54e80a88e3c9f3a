// Stand-in for the platform's SummaryType: how a numeric column is totalled (none, sum, max, min, average, count) by its stored int value.
package kd.bos.entity.list;

public enum SummaryType {
    NOT(0), SUM(1), MAX(2), MIN(3), AVG(4), COUNT(5);

    private final int value;

    SummaryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
