// Stand-in for the platform's TreeFilterParameter: the filter of a list's tree (no member is used here).
package kd.bos.tree;

public class TreeFilterParameter {
}
