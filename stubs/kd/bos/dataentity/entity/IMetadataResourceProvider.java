// Stand-in for the platform's IMetadataResourceProvider: supplies a resource text (by resource name, id and locale) for locale strings that lack an item.
package kd.bos.dataentity.entity;

public interface IMetadataResourceProvider {
    /** The text of resource resName.resourceId in the given locale, or null when there is none. */
    String getResourceValue(String resName, String resourceId, String locale);
}
