// Stand-in for the platform's BaseDataControllerServiceImpl: runs the controller plugins of the basedata entity (from EntityMetadataCache) over a fuzzy-search event.
package kd.bos.base;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.FuzzySearchParameter;

public class BaseDataControllerServiceImpl implements BaseDataControllerService {
    /** The event starts with the parameter's sort order and no column; each plugin then may add to it. */
    @Override
    public AddFuzzySearchEvent addFuzzySearchField(String entityNumber, FuzzySearchParameter parameter) {
        AddFuzzySearchEvent event = new AddFuzzySearchEvent();
        event.setSortOrder(parameter == null ? null : parameter.getSortOrder());
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type instanceof BasedataEntityType) {
            for (IBasedataController controller : BasedataHelper.createPlugin(((BasedataEntityType) type).getBasedataControllersProp())) {
                controller.addFuzzySearchField(event);
            }
        }
        return event;
    }
}
