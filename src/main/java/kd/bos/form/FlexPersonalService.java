/*
 * Finds, for a base data record, the primary key of the matching record in a given org when the
 * flex.personal.enable system property is on. In every other case it falls back to the record's
 * own key. The lookup goes through the base data service and is stored in ThreadCache under a key
 * built from all the inputs.
 */
package kd.bos.form;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;

/**
 * 个人辅助核算维度服务
 */
public class FlexPersonalService {

	private static final String FLEX_PERSONAL_ENABLE = "flex.personal.enable";
	
	/**
	 * 是否启用个人辅助核算档案
	 */
	public static boolean getFlexPersonalEnable() {
		// Boolean.getBoolean reads a JVM system property and returns true only when it equals
		// "true", ignoring case; a missing property gives false.
		return Boolean.getBoolean(FLEX_PERSONAL_ENABLE);
	}
	
	/**
	 * 获取个人辅助核算维度值
	 * 
	 * @param mainOrgId 核算组织
	 * @param dyObj 弹性域DynamicObject
	 * @return 个人辅助核算维度主键，未取到时返回dyObj的主键
	 */
	@SdkInternal
	public static Object getFlexPersonalBasePkId(Long mainOrgId, DynamicObject dyObj) {
		if (dyObj == null)
			return null;
		IDataEntityType dataEntityType = dyObj.getDataEntityType();
		if (!Boolean.getBoolean(FLEX_PERSONAL_ENABLE) || !(dataEntityType instanceof BasedataEntityType))
			return dyObj.getPkValue();
		// Null is checked before the compare with 0, so a null org is never unboxed. Both cases
		// fall back to the record's own key.
		if (mainOrgId == null || mainOrgId == 0l)
			return dyObj.getPkValue();
		BasedataEntityType basedataEntityType = (BasedataEntityType) dataEntityType;
		String masteridPropName = basedataEntityType.getMasteridPropName();
		if (StringUtils.isNotEmpty(masteridPropName)) {
			Object pkId = null;
			Object masterId = dyObj.get(masteridPropName);
			if (masterId != null) {
				String entityId = basedataEntityType.getName();
				IBaseDataService service = ServiceFactory.getService(IBaseDataService.class);
				if (service.checkBaseDataCtrl(entityId)) {
					String pkProp = basedataEntityType.getPrimaryKey().getName();
					if (StringUtils.isNotEmpty(pkProp)) {
						// For example, entity "bd_x", org 100, master id property "masterid",
						// master id 7 and key "id" give "bd_x@@100@@masterid@@7@@id".
						String cacheKey = String.join("@@", basedataEntityType.getName(), String.valueOf(mainOrgId),
								masteridPropName, String.valueOf(masterId), pkProp);
						pkId = ThreadCache.get(cacheKey, () -> {
							Object cachePkId = null;
							DynamicObjectCollection coll = service.queryBaseData(basedataEntityType.getName(),
									mainOrgId, new QFilter(masteridPropName, "=", masterId), pkProp);
							if (coll != null && !coll.isEmpty()) {
								// Only the key of the first returned row is used. An empty result
								// leaves pkId null, so the method falls back to the record's own
								// key.
								cachePkId = coll.get(0).get(pkProp);
							}
							return cachePkId;
						});
					}
				}
				if (pkId != null)
					return pkId;
			}
		}
		return dyObj.getPkValue();
	}

}
