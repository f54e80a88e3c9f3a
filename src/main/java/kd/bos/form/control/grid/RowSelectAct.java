/*
 * Row selection actions: add a row, clear a row, select all, clear all.
 */
package kd.bos.form.control.grid;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public enum RowSelectAct
{
  ADD_ROW, 

  CLEAR_ROW, 

  SELECT_ALL, 

  CLEAR_ALL;
}
