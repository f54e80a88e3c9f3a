// Stand-in for the platform's BaseShowParameter: show parameter of a basedata form, a bill show parameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
