// Stand-in for the platform's TextProp: a text field with its length limits and password flag.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private int maxLenth;
    private int minLenth;
    private boolean password;

    public TextProp() {
        setPropertyType(String.class);
    }

    public TextProp(String name) {
        super(name, String.class);
    }

    /** The longest text accepted; 0 means no limit. */
    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    /** The shortest text accepted; 0 means no limit. */
    public int getMinLenth() {
        return minLenth;
    }

    /** True when the text is a password, shown masked. */
    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
