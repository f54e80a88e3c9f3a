package kd.bos.list;

/**
 * A group of list columns shown under one header. Fixing the group fixes it as a whole, like a
 * single column (see IListColumnConfig).
 */
public interface IListColumnGroupConfig extends IListColumnConfig {
}
