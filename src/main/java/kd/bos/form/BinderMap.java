/*
 * A control holding a map from a lower-cased property name to extra control keys, used to collect
 * every control of a given type that binds the same property.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

/**
 * 解决绑定控件的时候在一个类型内有N个相同表达式的控件。
 */
@SdkPublic
public class BinderMap extends Control {

    public static final String Key = "_bindermap_";
    private Map<String, List<String>> map;

    @SimplePropertyAttribute
    public Map<String, List<String>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<String>> map) {
        this.map = map;
    }


    /**
     * 通过需要绑定的propName和指定控件类型，获取与之关联的相同类型的控件集合。
     * @param view 视图。
     * @param propName 需要绑定的属性。
     * @param ctlClassType 指定控件类型。
     * @return 相关控件。
     */
    public List<Control> getRelatedControl(IFormView view, String propName, Class<? extends Control> ctlClassType){
        if (view == null || ctlClassType == null)return Collections.emptyList();
        // The lookup uses propName lowercased, but propName is added in its original case; a null
        // propName throws only when the map is set. For example, map {"qty": ["qty1","qty2"]} with
        // "Qty" gives the keys qty1, qty2 and Qty.
        Set<String> keys = getMap() == null ? new HashSet<>(3)
                : new HashSet<>(getMap().getOrDefault(propName.toLowerCase(), new ArrayList<>(3)));
        keys.add(propName);
        List<Control> ctls = new ArrayList<>(keys.size());
        for (String key : keys){
            Control ctl = view.getControl(key);
            // isAssignableFrom also keeps subclasses of ctlClassType; the result order follows
            // HashSet iteration, not the order of the map's list.
            if(ctl != null && ctlClassType.isAssignableFrom(ctl.getClass())){
                ctls.add(ctl);
            }
        }
        return ctls;
    }
}
