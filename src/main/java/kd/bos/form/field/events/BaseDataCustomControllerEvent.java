package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

/**
 * Handed to the basedata controller plugins of a referenced entity so that they can add core
 * filters to a basedata lookup. It carries the list show parameter being prepared, where the
 * request comes from and, for field requests, the calling method; callers read the filters back
 * from getQfilters.
 */
@SdkPublic
public class BaseDataCustomControllerEvent extends EventObject {

    private static final long serialVersionUID = -6206745262384125702L;

    private ListShowParameter listShowParameter;

    private BasedataControllerSourceEnum sourceEnum;

    private List<QFilter> qfilters;

    private String sourceMethod;

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,
            BasedataControllerSourceEnum sourceEnum) {
        this(source, listShowParameter, sourceEnum, null, null);
    }

    /**
     * A null filter list starts the event with an empty one.
     */
    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,
            BasedataControllerSourceEnum sourceEnum, List<QFilter> qfilters, String sourceMethod) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.sourceEnum = sourceEnum;
        this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
        this.sourceMethod = sourceMethod;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    /**
     * Null filters are skipped.
     */
    public void addQFilter(QFilter qFilter) {
        if (qFilter != null) {
            qfilters.add(qFilter);
        }
    }
}
