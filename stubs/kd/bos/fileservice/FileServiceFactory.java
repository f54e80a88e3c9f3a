// Stand-in for the platform's FileServiceFactory: hands out the one attachment file service.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService attachmentFileService = new FileService() {
    };

    public static FileService getAttachmentFileService() {
        return attachmentFileService;
    }
}
