/*
 * Parses a multipart request with Commons FileUpload, writes the first file part that has a name
 * to a new temporary file, and remembers its original name, its temporary path or the reason it
 * failed. Build it with the session, which is used for logging, and the request, call doUpload,
 * then read the getters; until an upload succeeds they return empty strings.
 */
package com.lanvinix.site.beans.html;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * The file posted with a multipart form, saved to a temporary file of its own.
 */
public class FileUploader {

    private Session session;
    private HttpServletRequest request;
    private String sourceFileName = "";
    private String tempFileName = "";
    private String lastErrorMessage = "";

    public FileUploader(Session session, HttpServletRequest request) {
        this.session = session;
        this.request = request;
    }

    /**
     * Saves the first file of the request; false, with the reason in getLastErrorMessage, when
     * there is none or it cannot be read.
     */
    public boolean doUpload() {
        try {
            // parseRequest reads the whole request body, and the ordinary form fields come back
            // among the items too, so the loop skips them.
            List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(this.request);
            for (FileItem item : items) {
                // A file input left empty arrives as a file part with an empty name, so it is
                // passed over rather than saved.
                if (!item.isFormField() && !Tools.chkNull(item.getName()).isEmpty()) {
                    // Keeps only the last path segment, e.g. C:\docs\list.xls becomes list.xls,
                    // because some browsers send the full client path.
                    this.sourceFileName = FilenameUtils.getName(item.getName());
                    // The source name as suffix keeps its extension, giving e.g.
                    // upload123-list.xls; deleteOnExit removes the file only when the JVM stops.
                    File temp = File.createTempFile("upload", "-" + this.sourceFileName);
                    temp.deleteOnExit();
                    item.write(temp);
                    this.tempFileName = temp.getAbsolutePath();
                    return true;
                }
            }
            this.lastErrorMessage = "No file was sent.";
        } catch (Exception e) {
            this.session.errorLog(e);
            // Quotes are dropped and newlines become spaces, so the message fits inside a quoted
            // single-line string.
            this.lastErrorMessage = Tools.chkNull(e.getMessage()).replace("'", "").replace('\n', ' ');
        }
        return false;
    }

    /**
     * The name of the file on the user's machine, without its folders.
     */
    public String getSourceFileName() {
        return this.sourceFileName;
    }

    /**
     * The full path of the temporary file that holds it.
     */
    public String getTempFileName() {
        return this.tempFileName;
    }

    public String getLastErrorMessage() {
        return this.lastErrorMessage;
    }
}
