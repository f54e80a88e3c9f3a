// Stand-in for the platform's BaseDataControllerService: basedata control services called by name through DispatchService (default implementation: BaseDataControllerServiceImpl).
package kd.bos.base;

import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.FuzzySearchParameter;

public interface BaseDataControllerService {
    /** The fuzzy-search columns and sort order of the basedata entity, after its controller plugins had their say. */
    AddFuzzySearchEvent addFuzzySearchField(String entityNumber, FuzzySearchParameter parameter);
}
