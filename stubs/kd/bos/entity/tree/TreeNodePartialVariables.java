// Stand-in for the platform's TreeNodePartialVariables: some properties of one tree node to update on the client (only passed through to the client here).
package kd.bos.entity.tree;

public class TreeNodePartialVariables {
}
