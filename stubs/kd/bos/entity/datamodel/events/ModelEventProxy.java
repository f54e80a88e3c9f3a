// Stand-in for the platform's ModelEventProxy: the data model's event dispatcher; no listeners are registered on it, so firing a model event does nothing.
package kd.bos.entity.datamodel.events;

public class ModelEventProxy {
    public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
    }
}
