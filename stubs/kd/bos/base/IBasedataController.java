// Stand-in for the platform's IBasedataController: a basedata controller plugin (declared on a basedata entity) that adds core filters to F7 and fuzzy-search queries and may add fuzzy-search columns.
package kd.bos.base;

import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {
    /** Adds the filters every query of the basedata must keep to the event. */
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event);

    /** Notification hook: may add fuzzy-search columns or change the sort order. */
    default void addFuzzySearchField(AddFuzzySearchEvent event) {
    }
}
