/*
 * Restores encoded rule data inside form-designer metadata maps, changing the maps in place. The
 * map overloads pick the formmeta, entitymeta and listmeta sections, unwrapping one extra level
 * for a ProFormDesigner, and hand each section to toDecode. toDecode walks the section's "Items"
 * list. For each known key that holds a string, it decodes the value with KDEncodeUtil.kdDecoding,
 * parses the result as JSON and writes the list or map back under the same key. It then recurses
 * into the nested mobile, mobile list and list metadata.
 */
package kd.bos.decode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.ProFormDesigner;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.utils.KDEncodeUtil;

public class Base64DecodeHandler implements IDecodeHandler {

	private static Log logger = LogFactory.getLog(Base64DecodeHandler.class);
	private static final String ENCODE_HEADER = "kdbase64:";

	public void decode(Map<String, Object> value, FormDesigner control) {

		Map<String, Object> formmeta = (Map) value.get("formmeta");
		Map<String, Object> entitymeta = (Map) value.get("entitymeta");
		Map<String, Object> listmeta = (Map) value.get("listmeta");

		if (formmeta != null) {
			if (control instanceof ProFormDesigner) {
				// For a ProFormDesigner the formmeta entry wraps both sections, so entitymeta is
				// read from it first; reassigning formmeta before this line would lose the
				// wrapper.
				entitymeta = (Map) formmeta.get("entitymeta");
				formmeta = (Map) formmeta.get("formmeta");
			}

			toDecode(formmeta);
		}

		if (entitymeta != null) {
			toDecode(entitymeta);
		}

		if (listmeta != null) {
			if (control instanceof ProFormDesigner) {
				// Likewise, a ProFormDesigner's listmeta holds the real list metadata under its
				// own "formmeta" key.
				listmeta = (Map) listmeta.get("formmeta");
			}

			toDecode(listmeta);
		}
	}

	public String decode(String value) {
		return KDEncodeUtil.kdDecoding(value);
	}

	public void decode(Map<String, Object> value) {

		// Handles only the entitymeta section; a missing section ends in toDecode's null check.
		Map<String, Object> entitymeta = (Map) value.get("entitymeta");
		toDecode(entitymeta);

	}

	private void toDecode(Map<String, Object> metaData) {

		if (metaData == null) {
			return;
		}
		List<Map<String, Object>> metaList = (List) metaData.get("Items");

		// A section with no Items entry, or an empty list, is left unchanged.
		if (CollectionUtils.isEmpty(metaList)) {
			return;
		}
		String decodeStr;
		List<Object> ruleList;

		for (Map<String, Object> map : metaList) {
			if (map == null) {
				continue;
			}
			Object rules = map.get("Rules");

			// Only string values are decoded; a value already parsed into a list or map is
			// skipped, so running the handler twice does not decode it again.
			if (rules instanceof String) {
				decodeStr = decodeContent(rules.toString());
				ruleList = SerializationUtils.fromJsonString(decodeStr, List.class);
				map.put("Rules", ruleList);
			}

			Object clientRules = map.get("ClientRules");

			if (clientRules instanceof String) {
				decodeStr = decodeContent(clientRules.toString());
				ruleList = SerializationUtils.fromJsonString(decodeStr, List.class);
				map.put("ClientRules", ruleList);
			}

			Object frontEndRules = map.get("FrontEndRules");

			// FrontEndRules must also be non-blank. For the other keys, decodeContent returns a
			// blank string unchanged and it still goes to the JSON parser.
			if ((frontEndRules instanceof String) && StringUtils.isNotBlank(frontEndRules)) {
				decodeStr = decodeContent(frontEndRules.toString());
				ruleList = SerializationUtils.fromJsonString(decodeStr, List.class);
				map.put("FrontEndRules", ruleList);
			}

			Object operations = map.get("Operations");
			List<Object> operationList;

			if (operations instanceof String) {
				decodeStr = decodeContent(operations.toString());
				operationList = SerializationUtils.fromJsonString(decodeStr, List.class);
				map.put("Operations", operationList);
			}

			Object mustInputCondition = map.get("MustInputCondition");
			Map<String, String> mustInputConditionMap;

			if (mustInputCondition instanceof String) {
				decodeStr = decodeContent(mustInputCondition.toString());
				// MustInputCondition and Filter are parsed as JSON objects, while the rule and
				// operation keys are parsed as JSON arrays.
				mustInputConditionMap = SerializationUtils.fromJsonString(decodeStr, Map.class);
				map.put("MustInputCondition", mustInputConditionMap);
			}

			Object filter = map.get("Filter");
			Map<String, Object> filterMap;

			if (filter instanceof String) {
				decodeStr = decodeContent(filter.toString());
				filterMap = SerializationUtils.fromJsonString(decodeStr, Map.class);
				map.put("Filter", filterMap);
			}

			// Nested metadata maps are processed with the same rules; an absent or null entry ends
			// in toDecode's null check.
			Map<String, Object> mobListMeta = (Map) map.get("MobListMeta");
			toDecode(mobListMeta);
			Map<String, Object> mobMeta = (Map) map.get("MobMeta");
			toDecode(mobMeta);
			Map<String, Object> listMeta = (Map) map.get("ListMeta");
			toDecode(listMeta);
		}
	}

	private String decodeContent(String content) {
		// Blank content is returned as it is and never reaches the decoder.
		if (StringUtils.isBlank(content)) {
			return content;
		}
		return KDEncodeUtil.kdDecoding(content);
	}
}
