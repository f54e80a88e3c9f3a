// Stand-in for the platform's LargeTextProp: a large (unbounded) text field.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
