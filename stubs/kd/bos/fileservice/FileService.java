// Stand-in for the platform's FileService: the file store of attachments (no operation is used here).
package kd.bos.fileservice;

public interface FileService {
}
