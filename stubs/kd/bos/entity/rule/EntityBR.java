// Stand-in for the platform's EntityBR: the business rules stored for one entity key of a form.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class EntityBR {
    private String key;
    private List<AbstractRule> rules = new ArrayList<>();

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = AbstractRule.class)
    public List<AbstractRule> getRules() {
        return rules;
    }

    public void setRules(List<AbstractRule> rules) {
        this.rules = rules;
    }
}
