package kd.bos.form.field.events;

/**
 * Where a basedata controller plugin is asked for core filters: the common list/data-permission
 * path or the fuzzy search of a basedata field.
 */
public enum BasedataControllerSourceEnum {
    COMMON,
    FUZZY
}
