// Stand-in for the platform's EntryInfo: the paging state of one entry (total rows, first loaded row, batch size) and the totals cached for it.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** rowCount is null when the entry is not paged: every row is loaded. */
public class EntryInfo {
    private Integer rowCount;
    private int startRowIndex;
    private int pageSize;
    private Map<String, BigDecimal> dbSummaryMap;
    private List<Object> cachePkids;
    private Map<String, List<String>> currencyCountInfo;

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }

    public void setStartRowIndex(int startRowIndex) {
        this.startRowIndex = startRowIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Totals of the rows not loaded, by field, as read from the database. */
    public Map<String, BigDecimal> getDbSummaryMap() {
        return dbSummaryMap;
    }

    public void setDbSummaryMap(Map<String, BigDecimal> dbSummaryMap) {
        this.dbSummaryMap = dbSummaryMap;
    }

    /** Primary keys of the rows held when the totals were read. */
    public List<Object> getCachePkids() {
        return cachePkids;
    }

    public void setCachePkids(List<Object> cachePkids) {
        this.cachePkids = cachePkids;
    }

    /** Per currency field: how many currencies the unloaded rows use, and which. */
    public Map<String, List<String>> getCurrencyCountInfo() {
        return currencyCountInfo;
    }

    public void setCurrencyCountInfo(Map<String, List<String>> currencyCountInfo) {
        this.currencyCountInfo = currencyCountInfo;
    }
}
