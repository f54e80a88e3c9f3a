/*
 * Builds operations from their stored definitions: the definition's "type", "key" and "name"
 * entries become the operation's type, key and display name. The name may come as a LocaleString,
 * as a locale-to-text map or as plain text.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.IOperate;
import kd.bos.form.operate.FormOperate;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FormOperateTypes {

	private FormOperateTypes() {
	}

	public static IOperate createFormOperate(Map<String, Object> op) {
		FormOperate operate = new FormOperate();
		Object type = op.get("type");
		operate.setType(type == null ? null : type.toString());
		Object key = op.get("key");
		operate.setOperateKey(key == null ? null : key.toString());
		operate.setOperateName(toLocaleString(op.get("name")));
		return operate;
	}

	private static LocaleString toLocaleString(Object name) {
		if (name instanceof LocaleString) {
			return (LocaleString) name;
		}
		if (name instanceof Map) {
			LocaleString ls = new LocaleString();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) name).entrySet()) {
				ls.setItem(e.getKey().toString(), e.getValue() == null ? null : e.getValue().toString());
			}
			return ls;
		}
		return name == null ? null : new LocaleString(name.toString());
	}
}
