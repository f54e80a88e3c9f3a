package kd.bos.form.operate.webapi;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * One basedata dimension value of a posted flex value, to be looked up: the dimension's property,
 * the flex value it belongs to and, for assistant data, the group (biz tag) it is looked up in.
 */
public class FlexValueBasedataItem extends FlexBasedataItem {

    private FlexValueCacheKey cacheKey;

    private BasedataProp basedataProp;

    private String bizTag;

    public FlexValueBasedataItem(String propName, String entityNumber, BasedataEntityType basedataType,
            Long useOrgId, String searchKey, String searchValue) {
        super(propName, entityNumber, basedataType, useOrgId, searchKey, searchValue);
    }

    public FlexValueCacheKey getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(FlexValueCacheKey cacheKey) {
        this.cacheKey = cacheKey;
    }

    public BasedataProp getBasedataProp() {
        return basedataProp;
    }

    public void setBasedataProp(BasedataProp basedataProp) {
        this.basedataProp = basedataProp;
    }

    public String getBizTag() {
        return bizTag;
    }

    public void setBizTag(String bizTag) {
        this.bizTag = bizTag;
    }
}
