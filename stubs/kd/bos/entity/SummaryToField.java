// Stand-in for the platform's SummaryToField: the head field an entry's decimal column sums into, with the kind of summary (summary type value, for example 1 sum).
package kd.bos.entity;

public class SummaryToField {
    private String fieldKey;
    private int sumType;

    public SummaryToField(String fieldKey, int sumType) {
        this.fieldKey = fieldKey;
        this.sumType = sumType;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public int getSumType() {
        return sumType;
    }
}
