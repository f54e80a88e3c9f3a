package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterScheme;

/**
 * Turns filter schemes into the maps the client's scheme bar shows (id, schemeName, description,
 * isDefault, isFixed, isShare, userId and, unless simple, the rows under "scheme" in the
 * requested coding).
 */
final class FilterSchemeService {

	static final String ID = "id";
	static final String SCHEME_NAME = "schemeName";
	static final String DESCRIPTION = "description";
	static final String IS_DEFAULT = "isDefault";
	static final String IS_FIXED = "isFixed";
	static final String IS_SHARE = "isShare";
	static final String USER_ID = "userId";
	static final String SCHEME = "scheme";

	private FilterSchemeService() {
	}

	/** One map per scheme of the user, in the given order; a new, changeable list. */
	static List<Map<String, Object>> getSchemeList(List<FilterScheme> schemes, boolean isSimple,
			SchemeCodeType schemeCodeType) {
		List<Map<String, Object>> list = new ArrayList<>(schemes.size());
		for (FilterScheme scheme : schemes) {
			list.add(toMap(scheme, isSimple, schemeCodeType));
		}
		return list;
	}

	/**
	 * One map per scheme shared with the user, skipping the ids already in the user's own list;
	 * each is marked shared, and is the user's default when the share map gives it 1.
	 */
	static List<Map<String, Object>> getSharedSchemeList(List<FilterScheme> sharedSchemes, boolean isSimple,
			SchemeCodeType schemeCodeType, List<Object> ownerSchemeIds, Map<String, Integer> shareMap) {
		List<Map<String, Object>> list = new ArrayList<>(sharedSchemes.size());
		for (FilterScheme scheme : sharedSchemes) {
			if (ownerSchemeIds.contains(scheme.getId())) {
				continue;
			}
			Map<String, Object> map = toMap(scheme, isSimple, schemeCodeType);
			map.put(IS_SHARE, true);
			Integer flag = shareMap == null ? null : shareMap.get(scheme.getId());
			map.put(IS_DEFAULT, flag != null && flag.intValue() == 1);
			list.add(map);
		}
		return list;
	}

	/**
	 * Writes what saving settled into the map sent back to the client: the scheme's id, name,
	 * description, owner and flags; the rows the map holds are left as they are.
	 */
	static void fixSchemeMap(FilterScheme scheme, Map<String, Object> schemeMap) {
		schemeMap.put(ID, scheme.getId());
		schemeMap.put(SCHEME_NAME, scheme.getSchemeName());
		schemeMap.put(DESCRIPTION, scheme.getDescription());
		schemeMap.put(USER_ID, scheme.getUserId());
		schemeMap.put(IS_DEFAULT, scheme.isDefault());
		schemeMap.put(IS_FIXED, scheme.isFixed());
		schemeMap.put(IS_SHARE, scheme.isShare());
	}

	private static Map<String, Object> toMap(FilterScheme scheme, boolean isSimple, SchemeCodeType schemeCodeType) {
		Map<String, Object> map = new HashMap<>(16);
		fixSchemeMap(scheme, map);
		if (!isSimple) {
			map.put(SCHEME, rows(scheme.getScheme(), schemeCodeType));
		}
		return map;
	}

	private static Object rows(String stored, SchemeCodeType schemeCodeType) {
		if (schemeCodeType == SchemeCodeType.JSON) {
			if (StringUtils.isBlank(stored)) {
				return new ArrayList<>(0);
			}
			return SerializationUtils.deSerializeFromBase64(stored);
		}
		return stored;
	}
}
