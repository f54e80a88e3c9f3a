// Stand-in for the platform's DynPlugin: one binding of a dynamic plugin to a form, for an interface type, client and event method (a JSON bean).
package kd.bos.service.dynplugin;

public class DynPlugin {
    private String id;
    private String bindId;
    private String formNumber;
    private String interfacetype;
    private String eventmethod;
    private String client;
    private String className;

    public DynPlugin() {
    }

    public DynPlugin(String id, String bindId, String formNumber, String interfacetype, String eventmethod,
            String client, String className) {
        this.id = id;
        this.bindId = bindId;
        this.formNumber = formNumber;
        this.interfacetype = interfacetype;
        this.eventmethod = eventmethod;
        this.client = client;
        this.className = className;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }

    public String getInterfacetype() {
        return interfacetype;
    }

    public void setInterfacetype(String interfacetype) {
        this.interfacetype = interfacetype;
    }

    public String getEventmethod() {
        return eventmethod;
    }

    public void setEventmethod(String eventmethod) {
        this.eventmethod = eventmethod;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return id + "/" + bindId + ":" + formNumber + "-" + interfacetype + "-" + client + "." + eventmethod + "=" + className;
    }
}
