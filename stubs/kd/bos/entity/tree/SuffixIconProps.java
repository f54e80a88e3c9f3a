// Stand-in for the platform's SuffixIconProps: the icons a tree shows after its nodes' text (only passed through to the client here).
package kd.bos.entity.tree;

public class SuffixIconProps {
}
