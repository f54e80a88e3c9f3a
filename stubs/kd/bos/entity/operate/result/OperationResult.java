// Stand-in for the platform's OperationResult: the outcome of an operation, with the error and validation messages it collected.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class OperationResult {
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    public void addErrorInfo(IOperateInfo info) {
        errorInfos.add(info);
    }

    /** True while no message of level Error or FatalError was added (warnings and infos do not fail it). */
    public boolean isSuccess() {
        for (IOperateInfo info : errorInfos) {
            if (info.getLevel() == ErrorLevel.Error || info.getLevel() == ErrorLevel.FatalError) {
                return false;
            }
        }
        return true;
    }

    /** Every error and validation message, in the order added. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(errorInfos);
    }
}
