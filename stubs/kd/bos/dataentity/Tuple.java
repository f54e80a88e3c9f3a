// Stand-in for the platform's Tuple: a pair of two values (only named as a type here).
package kd.bos.dataentity;

public class Tuple<T1, T2> {
}
