// Stand-in for the platform's OperationResult: the outcome of an operation (only carried by events here).
package kd.bos.entity.operate.result;

public class OperationResult {
}
