// Stand-in for the platform's MetaGrayService: gray-upgrade info per form, from what was registered.
package kd.bos.metagray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.gray.MetaGrayInfo;

public class MetaGrayService {
    private static final Map<String, MetaGrayInfo> infos = new ConcurrentHashMap<>();

    public static void register(String formId, MetaGrayInfo info) {
        infos.put(formId, info);
    }

    public MetaGrayInfo getMetaGrayInfo(String formId) {
        return infos.get(formId);
    }
}
