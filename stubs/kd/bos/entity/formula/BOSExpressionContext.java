// Stand-in for the platform's BOSExpressionContext: what an expression's names stand for: the fields of the current row (through a RowDataModel).
package kd.bos.entity.formula;

public class BOSExpressionContext {
    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public boolean hasVariable(String name) {
        return rowDataModel.containsProperty(name);
    }

    public Object getVariableValue(String name) {
        return rowDataModel.getValue(name);
    }
}
