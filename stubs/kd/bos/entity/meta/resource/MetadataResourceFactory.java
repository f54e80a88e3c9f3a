// Stand-in for the platform's MetadataResourceFactory: the provider of metadata resource texts; none are held, so it answers null.
package kd.bos.entity.meta.resource;

import kd.bos.dataentity.entity.IMetadataResourceProvider;

public class MetadataResourceFactory {
    private static final IMetadataResourceProvider provider = new IMetadataResourceProvider() {
        @Override
        public String getResourceValue(String resName, String resourceId, String locale) {
            return null;
        }
    };

    public static IMetadataResourceProvider getResourceProvider() {
        return provider;
    }
}
