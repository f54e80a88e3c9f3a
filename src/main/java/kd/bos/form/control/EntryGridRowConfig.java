package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;

/**
 * The page size (rows per page) the current user chose for an entry grid, kept in the user's
 * settings under the grid's profile key (form id and grid key).
 */
public class EntryGridRowConfig {

	private static final String KEY_SUFFIX = "_pagerows";

	private static final String PAGE_ROWS = "pageRows";

	private int pageRows;

	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	/**
	 * Saves the page size as the current user's setting for the grid.
	 */
	public void store(String profileKey) {
		Map<String, Object> setting = new HashMap<>(1);
		setting.put(PAGE_ROWS, pageRows);
		UserConfig userConfig = new UserConfig();
		userConfig.setKey(profileKey + KEY_SUFFIX);
		userConfig.setUserId(RequestContext.get().getCurrUserId());
		userConfig.setSetting(SerializationUtils.toJsonString(setting));
		new UserConfigWriter().saveUserConfig(userConfig, new StringBuilder());
	}

	/**
	 * The page size the current user saved for the grid, or 0 when none is saved.
	 */
	public static int readUserPageRows(String profileKey) {
		UserConfig userConfig = new UserConfigQuery().getUserConfig(profileKey + KEY_SUFFIX,
				RequestContext.get().getCurrUserId());
		if (userConfig == null || StringUtils.isBlank(userConfig.getSetting())) {
			return 0;
		}
		Map<?, ?> setting = SerializationUtils.fromJsonString(userConfig.getSetting(), Map.class);
		Object rows = setting.get(PAGE_ROWS);
		return rows instanceof Number ? ((Number) rows).intValue() : 0;
	}
}
