/*
 * The plugin created from the entry FormDynamicProxyPluginFactory adds to a form's plugin list: it
 * holds the place of the form's dynamically bound plugins in the plugin order.
 */
package kd.bos.form.dynplugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FormDynamicProxyPlugin extends AbstractFormPlugin {
}
