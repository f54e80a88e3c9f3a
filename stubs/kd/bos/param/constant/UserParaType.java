// Stand-in for the platform's UserParaType: the kinds of user option parameters (here the grid options of an entry).
package kd.bos.param.constant;

public enum UserParaType {
    GRID
}
