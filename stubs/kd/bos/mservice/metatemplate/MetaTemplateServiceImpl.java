// Stand-in for the platform's MetaTemplateServiceImpl: answers the config set in it (none by default).
package kd.bos.mservice.metatemplate;

public class MetaTemplateServiceImpl implements MetaTemplateService {
    private static volatile String propConfig;

    public static void setMetaTemplatePropConfig(String config) {
        propConfig = config;
    }

    @Override
    public String getMetaTemplatePropConfig() {
        return propConfig;
    }
}
