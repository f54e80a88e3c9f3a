// Stand-in for the platform's GetFilterFieldsParameter: what a filter grid asks for when the filter columns of an entity are built (compare types, client editor types, flex dimensions, fields without a column alias).
package kd.bos.entity;

public class GetFilterFieldsParameter {
    private final MainEntityType mainEntityType;
    private boolean needFieldCompareType;
    private boolean bCompatibleProductMode;
    private boolean needClientType;
    private boolean flexFieldNeedExpand;
    private boolean flexNeedNumberName;
    private boolean needAliasEmptyFieldProp;

    public GetFilterFieldsParameter(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /** True when the field-to-field compare types are offered too. */
    public boolean isNeedFieldCompareType() {
        return needFieldCompareType;
    }

    public void setNeedFieldCompareType(boolean needFieldCompareType) {
        this.needFieldCompareType = needFieldCompareType;
    }

    public void setbCompatibleProductMode(boolean bCompatibleProductMode) {
        this.bCompatibleProductMode = bCompatibleProductMode;
    }

    /** True when each column carries the client editor type. */
    public boolean isNeedClientType() {
        return needClientType;
    }

    public void setNeedClientType(boolean needClientType) {
        this.needClientType = needClientType;
    }

    /** True when a flex field is offered as one column per dimension. */
    public boolean isFlexFieldNeedExpand() {
        return flexFieldNeedExpand;
    }

    public void setFlexFieldNeedExpand(boolean flexFieldNeedExpand) {
        this.flexFieldNeedExpand = flexFieldNeedExpand;
    }

    /** True when basedata flex dimensions are offered by number and name too. */
    public boolean isFlexNeedNumberName() {
        return flexNeedNumberName;
    }

    public void setFlexNeedNumberName(boolean flexNeedNumberName) {
        this.flexNeedNumberName = flexNeedNumberName;
    }

    /** True when fields whose column alias is set empty (not stored) are offered too. */
    public boolean isNeedAliasEmptyFieldProp() {
        return needAliasEmptyFieldProp;
    }

    public void setNeedAliasEmptyFieldProp(boolean needAliasEmptyFieldProp) {
        this.needAliasEmptyFieldProp = needAliasEmptyFieldProp;
    }
}
