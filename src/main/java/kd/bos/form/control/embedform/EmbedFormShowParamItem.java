/*
 * Describes one parameter passed to an embedded child form: its key, where its value comes from,
 * and the expression or parent page parameter key that yields the value. The key is marked as the
 * primary key of these items.
 */
package kd.bos.form.control.embedform;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EmbedFormShowParamItem {
    /**
     * 参数来源：表达式
     */
    public static final String SOURCE_EXPR = "expr";
    /**
     * 参数来源：父页面参数
     */
    public static final String SOURCE_PARAM = "param";

    /**
     * 参数key
     */
    private String key;
    /**
     * 参数值来源
     */
    private String source = SOURCE_EXPR;
    /**
     * 表达式，如果键值是参数值，则用来保存父页面参数key
     */
    private String expr;

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getKey() {
        return this.key;
    }

    /**
     * The source defaults to SOURCE_EXPR both in the field and in the default value attribute, so
     * either path gives "expr" when nothing is set.
     */
    @SimplePropertyAttribute()
    @DefaultValueAttribute("expr")
    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @SimplePropertyAttribute()
    public String getExpr() {
        return this.expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }
}
