// Stand-in for the platform's FlexProperty: one dimension of a flex type: id, field key, caption, number, value type ("1" basedata, "2" assistant data, else text), value source (entity number or assistant group id) and display style.
package kd.bos.entity.flex;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String VALUETYPE_BASEDATA = "1";
    public static final String VALUETYPE_ASSISTANT = "2";
    public static final String VALUETYPE_TEXT = "3";

    private Long id;
    private String flexField;
    private LocaleString name;
    private String number;
    private String valueType = VALUETYPE_TEXT;
    private String valueSource;
    private DisplayStyle displayStyle = new DisplayStyle();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The key of the dimension inside the flex value ("$$<flex field>__<flexField>" on a form). */
    public String getFlexField() {
        return flexField;
    }

    public void setFlexField(String flexField) {
        this.flexField = flexField;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /** The basedata entity number (value type "1") or assistant-data group id (value type "2"). */
    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    @Override
    public String toString() {
        return flexField;
    }

    /** How a basedata dimension is shown: the fields displayed ("number", "name", "number,name") and an optional custom field. */
    public static class DisplayStyle implements Serializable {
        private static final long serialVersionUID = 1L;

        private String displayProperty = "name";
        private String cusDisplayProperty;

        public String getDisplayProperty() {
            return displayProperty;
        }

        /** A field of the basedata shown instead of the display fields, or null. */
        public String getCusDisplayProperty() {
            return cusDisplayProperty;
        }

        public void setCusDisplayProperty(String cusDisplayProperty) {
            this.cusDisplayProperty = cusDisplayProperty;
        }
    }
}
