// Stand-in for the platform's MaterielProp: a material field.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
