// Stand-in for the platform's SummaryResult: the total of one summary field of a list query.
package kd.bos.entity.list;

public class SummaryResult {
    private final String fieldName;
    private final NumberPrecision numberPrecision;

    public SummaryResult(String fieldName, NumberPrecision numberPrecision) {
        this.fieldName = fieldName;
        this.numberPrecision = numberPrecision;
    }

    public String getFieldName() {
        return fieldName;
    }

    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }
}
