// Stand-in for the platform's ISetJsonValueAction: assigns a value read from JSON/XML to a simple property of an object.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.ISimpleProperty;

public interface ISetJsonValueAction {
    void apply(ISimpleProperty sp, Object jValue, Object obj);
}
