// Stand-in for the platform's MetadataResourceFactory: the provider of metadata resource texts, answering from texts held in memory.
package kd.bos.entity.meta.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.IMetadataResourceProvider;

public class MetadataResourceFactory {
    private static final Map<String, String> texts = new ConcurrentHashMap<>();

    private static final IMetadataResourceProvider provider = new IMetadataResourceProvider() {
        @Override
        public String getResourceValue(String resName, String resourceId, String locale) {
            return texts.get(key(resName, resourceId, locale));
        }
    };

    public static IMetadataResourceProvider getResourceProvider() {
        return provider;
    }

    public static void putResourceValue(String resName, String resourceId, String locale, String value) {
        texts.put(key(resName, resourceId, locale), value);
    }

    private static String key(String resName, String resourceId, String locale) {
        return resName + "." + resourceId + "." + locale;
    }
}
