// Stand-in for the platform's MetaGrayService: gray-upgrade info per form, from what was registered.
package kd.bos.metagray;

import java.util.ArrayList;
import java.util.List;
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

    /** The registered infos grayed in the app group. */
    public List<MetaGrayInfo> getGrayInfoByGroup(String appGroup) {
        List<MetaGrayInfo> result = new ArrayList<>();
        for (MetaGrayInfo info : infos.values()) {
            if (appGroup != null && appGroup.equals(info.getAppGroup())) {
                result.add(info);
            }
        }
        return result;
    }
}
