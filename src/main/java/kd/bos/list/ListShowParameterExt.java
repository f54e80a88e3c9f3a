package kd.bos.list;

/**
 * 列表展示参数扩展
 *
 */
public interface ListShowParameterExt {

	/**
	 * 返回F7列表是否展示工具栏
	 */
	boolean f7showListToolBar(String maybeOnlyOneExtClass);
}
