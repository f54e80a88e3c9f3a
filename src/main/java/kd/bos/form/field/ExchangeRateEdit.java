package kd.bos.form.field;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Exchange-rate field. With exchange-rate precision control on, a rate is shown with at least the
 * digits it carries: the grid sends each row's scale ("ssc") when it binds, and a rate typed or
 * pasted with more digits widens its row's scale on the client before it is shown.
 */
@KSObject
@SdkPublic
public class ExchangeRateEdit extends DecimalEdit {

    private static final String SSC = "ssc";

    /**
     * Adds, once per view and only with precision control on, the plugin that widens the shown
     * scale for exchange rates written through plugin-notified posts (such as pasted rows).
     */
    public static void autoRegisterExchangeRatePlugin(IDataModel model, IFormView view) {
        if (view == null || !ExRateConfigUtil.isEnableExRatePrecisionControl()) {
            return;
        }
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        if (proxy == null) {
            return;
        }
        for (IFormPlugin plugin : proxy.getPlugIns()) {
            if (plugin instanceof ExchangeRatePlugin) {
                return;
            }
        }
        ExchangeRatePlugin plugin = new ExchangeRatePlugin(model);
        plugin.setView(view);
        plugin.setPluginName(ExchangeRatePlugin.class.getName());
        proxy.getPlugIns().add(plugin);
    }

    /**
     * Sends the row's scale when the value carries more digits than the field's ensured scale for
     * the row: to the entry grid's row for an entry field, to the field otherwise.
     */
    static void ensureScale(ExchangeRateEdit edit, IDataModel model, Object value, int rowIndex) {
        BigDecimal rate = toDecimal(value);
        IDataEntityProperty property = edit.getProperty();
        if (rate == null || !(property instanceof ExchangeRateProp) || model == null) {
            return;
        }
        boolean inEntry = property.getParent() instanceof EntryType;
        Object rowEntity;
        int row = rowIndex;
        if (inEntry) {
            String entryName = property.getParent().getName();
            if (row < 0) {
                row = model.getEntryCurrentRowIndex(entryName);
            }
            rowEntity = model.getEntryRowEntity(entryName, row);
        } else {
            rowEntity = model.getDataEntity();
        }
        int ensure = ((ExchangeRateProp) property).getEnsureScale(model, rowEntity);
        int digits = Math.max(rate.stripTrailingZeros().scale(), 0);
        if (digits <= ensure) {
            return;
        }
        IClientViewProxy proxy = edit.getView().getService(IClientViewProxy.class);
        if (inEntry) {
            Map<String, Object> scale = new HashMap<>(1);
            scale.put(SSC, digits);
            Map<String, Object> props = new HashMap<>(1);
            props.put(edit.getKey(), scale);
            String gridKey = edit.getEntryControlKey() != null ? edit.getEntryControlKey() : edit.getEntryKey();
            Control grid = gridKey == null ? null : edit.getView().getControl(gridKey);
            if (grid instanceof EntryGrid) {
                ((EntryGrid) grid).setCustomProperties(edit.getKey(), row, props);
            } else if (gridKey != null) {
                proxy.invokeControlMethod(gridKey, "setCustomProperties", row, props);
            }
        } else {
            proxy.setFieldProperty(edit.getKey(), SSC, digits);
        }
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Form plugin widening the shown scale of exchange rates posted with more digits than their
     * row shows.
     */
    static class ExchangeRatePlugin implements IFormPlugin {

        private final IDataModel model;

        private IFormView view;

        private String pluginName;

        ExchangeRatePlugin(IDataModel model) {
            this.model = model;
        }

        @Override
        public void setView(IFormView view) {
            this.view = view;
        }

        @Override
        public void setPluginName(String name) {
            this.pluginName = name;
        }

        @Override
        public String getPluginName() {
            return pluginName;
        }

        @Override
        public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
            if (view == null || e.getKey() == null) {
                return;
            }
            Control control = view.getControl(e.getKey());
            if (control instanceof ExchangeRateEdit) {
                ensureScale((ExchangeRateEdit) control, model, e.getValue(), e.getRowIndex());
            }
        }
    }
}
