// Stand-in for the platform's IComplexProperty: a property holding one nested entity of a known type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
