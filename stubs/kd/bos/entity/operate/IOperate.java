// Stand-in for the platform's IOperate: an operation of an entity that a form can run.
package kd.bos.entity.operate;

public interface IOperate {
}
