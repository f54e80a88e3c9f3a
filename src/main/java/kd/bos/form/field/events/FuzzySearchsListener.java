package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener registered on a basedata field for its fuzzy search result set.
 */
@SdkPublic
public interface FuzzySearchsListener {
}
