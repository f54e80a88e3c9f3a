// Stand-in for the platform's CheckPermissionReq: who asks for which permission item on which form.
package kd.bos.permission.model.perm.req;

public class CheckPermissionReq {
    private long userId;
    private String entityNum;
    private String permItemId;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getEntityNum() { return entityNum; }
    public void setEntityNum(String entityNum) { this.entityNum = entityNum; }
    public String getPermItemId() { return permItemId; }
    public void setPermItemId(String permItemId) { this.permItemId = permItemId; }
}
