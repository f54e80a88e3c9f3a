// Stand-in for the platform's MuliLangTextProp: a text field holding one value per language (a LocaleString).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name) {
        super(name);
        setPropertyType(LocaleString.class);
    }
}
