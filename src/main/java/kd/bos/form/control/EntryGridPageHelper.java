/*
 * Pages an entry grid whose rows load in patches: one method checks whether a target page lies in
 * the loaded patch, the other rewrites a page-data map so its counts cover loaded and unloaded
 * rows. Both round row counts up to whole pages.
 */
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.EntryInfo;

/**
 * 分录分页辅助类，通用功能
 * 
 */
class EntryGridPageHelper {
    
    /**
     * 判断指定的pageIndex是否在当前patch页内
     * @param entryInfo 分录类型
     * @param rowSize 有数据的行数量
     * @param pageIndex 切换的目标页码
     * @param sPageRows 系统配置的每页行数
     * @return 是否在当前页码内
     */
    protected boolean inCurrentPageIndex(EntryInfo entryInfo, int rowSize, int pageIndex, int sPageRows) {
        Integer eRowCount = entryInfo.getRowCount();
        int eStartRowIndex = entryInfo.getStartRowIndex();
        int ePageSize = entryInfo.getPageSize();
        // A null total row count means no patching, so every page counts as loaded.
        if (eRowCount == null)
            return true;

        int size = 0;
        // Example: start 100, patch size 100, total 500, rowSize 450 and 20 rows per page give
        // size 50, beforePageCount 5 and pageCount 3, so only pages 6 to 8 return true.
        if (eStartRowIndex + ePageSize >= eRowCount)
            size = rowSize - eStartRowIndex;
        else {
            size = rowSize + ePageSize - eRowCount;
        }
        int beforePageCount = 0;
        if (eStartRowIndex > 0) { 
            beforePageCount = eStartRowIndex / sPageRows + (eStartRowIndex % sPageRows > 0 ? 1 : 0);
            if (pageIndex <= beforePageCount)
                return false;
        } 
        int pageCount = size / sPageRows + (size % sPageRows > 0 ? 1 : 0);
        if (pageIndex > beforePageCount + pageCount)
            return false;
        return true;
    }

    /**
     * 切页时，调整参数
     * @param data 当页的分录数据map 
     * @param entryInfo 分录类型
     */
    protected void ensureEntryData(Map<String, Object> data, EntryInfo entryInfo) {
        if ((entryInfo == null) || (entryInfo.getRowCount() == null)) {
            return;
        }
        // Both values must be present as Integer, or unboxing throws.
        int rowCount = (Integer) data.get("rowcount");
        int pageRows = (Integer) data.get("pagerows");
        int pageCount = 0;
        int nowpatchSize = 0, otherpatchSize = 0;
        boolean isNeedUpdate = true;
        if ((entryInfo.getStartRowIndex() + entryInfo.getPageSize()) >= entryInfo.getRowCount()) {
            nowpatchSize = rowCount - entryInfo.getStartRowIndex();
            otherpatchSize = entryInfo.getStartRowIndex();
            isNeedUpdate = false;
        } else {
            // With total 500, start 100, patch 100, rowcount 450 and 20 per page: this patch has
            // 50 rows (3 pages), the other has 400 (20 pages), so rowcount becomes 460 and
            // pagecount 23.
            nowpatchSize = (rowCount + entryInfo.getPageSize()) - entryInfo.getRowCount();
            otherpatchSize = entryInfo.getRowCount() - entryInfo.getPageSize();
        }
        if(otherpatchSize <= 0){
            return;
        }
        int nowpatchPageCount = nowpatchSize / pageRows + (nowpatchSize % pageRows > 0 ? 1 : 0);
        int otherpatchPageCount = otherpatchSize / pageRows + (otherpatchSize % pageRows > 0 ? 1 : 0);

        if (isNeedUpdate) {
            
            rowCount = nowpatchPageCount * pageRows + otherpatchSize;
        }
        pageCount = nowpatchPageCount + otherpatchPageCount;
        // An empty current patch past the first row moves the page index on by one.
        if ((nowpatchSize == 0) && (entryInfo.getStartRowIndex() > 0))
            data.put("pageindex", (int) data.get("pageindex") + 1);

        data.put("rowcount", rowCount);
        data.put("datacount", rowCount);
        data.put("pagecount", pageCount);
    }
}
