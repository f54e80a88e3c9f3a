package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener of a basedata field's fuzzy search: handleData gets the page of rows found and may
 * replace or reorder them before they are sent to the client.
 */
@SdkPublic
@FunctionalInterface
public interface BasedataFuzzySearchListener {

    void handleData(BasedataFuzzySearchEvent evt);
}
