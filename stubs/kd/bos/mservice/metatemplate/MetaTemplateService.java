// Stand-in for the platform's MetaTemplateService: the designer's metadata-template property config (JSON).
package kd.bos.mservice.metatemplate;

public interface MetaTemplateService {
    String getMetaTemplatePropConfig();
}
