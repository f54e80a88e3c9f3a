/*
 * Builds operations from their stored definitions: the definition's "type", "key" and "name"
 * entries become the operation's type, key and display name. The name may come as a LocaleString,
 * as a locale-to-text map or as plain text.
 */
package kd.bos.form;

import java.util.Map;
import java.util.Objects;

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
		operate.setType(Objects.toString(op.get("type"), null));
		operate.setOperateKey(Objects.toString(op.get("key"), null));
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
				ls.setItem(e.getKey().toString(), Objects.toString(e.getValue(), null));
			}
			return ls;
		}
		return name == null ? null : new LocaleString(name.toString());
	}
}
