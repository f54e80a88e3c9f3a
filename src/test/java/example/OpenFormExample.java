package example;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/**
 * Does the host's part for one small form: puts its metadata into the stand-ins, opens it with a
 * FormShowParameter and createView(), binds it, drives one control and prints the client actions
 * the view recorded, one per line.
 */
public class OpenFormExample {

    public static void main(String[] args) {
        // request context, the form's entity type and its metadata (config + root with one button)
        TestHost.reset();
        TestHost.entity("demo_bill", "billno");
        TestHost.putForm("demo_bill", "demo_bill", TestHost.control("btnok"));

        // open and bind the form as the host does
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_bill");
        IFormView view = p.createView();
        view.initialize(p);
        view.updateView();
        view.getModel().setValue("billno", "DEMO-001");

        // drive the button as a plugin would
        Control btn = view.getControl("btnok");
        btn.setDraggable(true);
        btn.postBack("clicked");

        System.out.println("view: " + view.getClass().getName() + ", billno: " + view.getModel().getValue("billno"));
        System.out.println("client actions recorded:");
        for (ClientAction action : TestHost.actions(view)) {
            System.out.println("  " + action);
        }
    }
}
