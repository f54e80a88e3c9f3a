/*
 * A form designer whose posted metadata nests one level deeper: each of its formmeta and listmeta
 * sections wraps the real metadata under its own "formmeta" key, and entitymeta sits inside
 * formmeta. Decoders unwrap that level for this designer.
 */
package kd.bos.form.control;

import kd.bos.script.annotations.KSObject;

@KSObject
public class ProFormDesigner extends FormDesigner {
}
