// Stand-in for the platform's SuffixIconProps: the icons a tree shows after its nodes' text and when they show.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuffixIconProps implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Each icon as a map, e.g. {"id": "add", "icon": "kdfont-add", "tips": "Add"}. */
    private List<Map<String, Object>> icons = new ArrayList<>();
    /** When the icons show, e.g. "hover" or "always". */
    private String showType;

    public List<Map<String, Object>> getIcons() {
        return icons;
    }

    public void setIcons(List<Map<String, Object>> icons) {
        this.icons = icons;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
