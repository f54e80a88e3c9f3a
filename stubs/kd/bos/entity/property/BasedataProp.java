// Stand-in for the platform's BasedataProp: a field referring to a basedata object, whose type is the basedata's entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty {
}
