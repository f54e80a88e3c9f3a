// Stand-in for the platform's IIsvFlag: marks a class that may be extended by an ISV.
package kd.bos.entity;

public interface IIsvFlag {
}
