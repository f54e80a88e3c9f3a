// Stand-in for the platform's ParameterShowParameter: show parameter of a parameter form.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {
}
