// Stand-in for the platform's BosErrorCode: the platform error codes the code throws with; each message takes the caller's text as %s (fieldNotExist: the entity, then the field).
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos.error", "%s");
    public static final ErrorCode conversionNotSupported = new ErrorCode("bos.conversionNotSupported", "%s");
    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "%s has no field %s");
    public static final ErrorCode findPropertyFailed = new ErrorCode("bos.findPropertyFailed", "%s");
    public static final ErrorCode jSONParsing = new ErrorCode("bos.jSONParsing", "%s");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s");
    public static final ErrorCode oAuthSecurity = new ErrorCode("bos.oAuthSecurity", "%s");
    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "%s");
    public static final ErrorCode variableNotFound = new ErrorCode("bos.variableNotFound", "variable not found");
    public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");

    private BosErrorCode() {
    }
}
