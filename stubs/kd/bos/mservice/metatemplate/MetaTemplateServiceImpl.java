// Stand-in for the platform's MetaTemplateServiceImpl: answers no config (null).
package kd.bos.mservice.metatemplate;

public class MetaTemplateServiceImpl implements MetaTemplateService {
    @Override
    public String getMetaTemplatePropConfig() {
        return null;
    }
}
