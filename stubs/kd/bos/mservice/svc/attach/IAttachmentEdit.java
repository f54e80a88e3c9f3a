// Stand-in for the platform's IAttachmentEdit: an attachment field control that opens its upload form for an entry row.
package kd.bos.mservice.svc.attach;

public interface IAttachmentEdit {
    /** Opens the upload form for the row; lock: the attachments may only be viewed. */
    void openEntryUploadView(int row, boolean lock);
}
