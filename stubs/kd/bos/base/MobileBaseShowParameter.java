// Stand-in for the platform's MobileBaseShowParameter: show parameter of a basedata form on mobile.
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;

public class MobileBaseShowParameter extends MobileBillShowParameter {
}
