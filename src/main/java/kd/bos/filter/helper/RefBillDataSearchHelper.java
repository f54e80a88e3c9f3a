package kd.bos.filter.helper;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.exception.KDBizException;

/**
 * Checks for searching the records a referenced-bill field points to.
 */
public class RefBillDataSearchHelper {

  private RefBillDataSearchHelper() {
  }

  /**
   * Fails with a KDBizException naming the field when the referenced bill has no property for
   * the searched field (a blank field name fails too), since its records could not be matched.
   */
  public static void checkRefBillIsExistTableFields(BasedataEntityType refType, String refBillDisplayName,
      String searchField) {
    if (StringUtils.isBlank(searchField) || refType.findProperty(searchField) == null) {
      throw new KDBizException(String.format("参考单据字段“%s”引用的单据“%s”没有字段“%s”，无法按其匹配数据。",
          refBillDisplayName, refType.getName(), searchField == null ? "" : searchField));
    }
  }
}
