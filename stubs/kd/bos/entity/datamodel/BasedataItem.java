// Stand-in for the platform's BasedataItem: the text that identifies a basedata record to look up (entity, using org, search field and value); equal items are looked up once.
package kd.bos.entity.datamodel;

import java.util.Objects;

public class BasedataItem {
    private final String entityNumber;
    private final Long useOrgId;
    private final String searchKey;
    private final Object searchValue;

    public BasedataItem(String entityNumber, Long useOrgId, String searchKey, Object searchValue) {
        this.entityNumber = entityNumber;
        this.useOrgId = useOrgId;
        this.searchKey = searchKey;
        this.searchValue = searchValue;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public Object getSearchValue() {
        return searchValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasedataItem other = (BasedataItem) o;
        return Objects.equals(entityNumber, other.entityNumber) && Objects.equals(useOrgId, other.useOrgId)
                && Objects.equals(searchKey, other.searchKey) && Objects.equals(searchValue, other.searchValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityNumber, useOrgId, searchKey, searchValue);
    }

    @Override
    public String toString() {
        return entityNumber + "[" + searchKey + "=" + searchValue + ", org " + useOrgId + "]";
    }
}
