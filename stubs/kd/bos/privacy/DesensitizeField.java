// Stand-in for the platform's DesensitizeField: how a form masks one field's values (handed to the view's IPrivacyService).
package kd.bos.privacy;

import java.io.Serializable;

public class DesensitizeField implements Serializable {
    private static final long serialVersionUID = 1L;
}
