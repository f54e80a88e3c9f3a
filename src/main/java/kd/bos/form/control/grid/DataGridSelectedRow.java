/*
 * Serializable record of one selected grid row: its row key plus the posted column names and the
 * posted row data, all set through the constructors.
 */
package kd.bos.form.control.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class DataGridSelectedRow implements Serializable
{
  private static final long serialVersionUID = 102593572070444212L;
  /**
   * -1 is only the field default; both constructors overwrite it with the given key.
   */
  private int rowKey = -1;
  private List<String> postCols = new ArrayList<>();
  private List<Object> postRowData = new ArrayList<>();

  public DataGridSelectedRow(int rowKey, List<String> postCols, List<Object> postRowData)
  {
    this.rowKey = rowKey;
    this.postCols = postCols;
    this.postRowData = postRowData;
  }

  /**
   * postCols keeps the empty list from its initializer, so getPostCols does not return null for
   * rows built this way.
   */
  public DataGridSelectedRow(int rowKey, List<Object> postRowData)
  {
    this.rowKey = rowKey;
    this.postRowData = postRowData;
  }

  public int getRowKey()
  {
    return this.rowKey;
  }

  public List<String> getPostCols()
  {
    return this.postCols;
  }

  public List<Object> getPostRowData()
  {
    return this.postRowData;
  }
}
