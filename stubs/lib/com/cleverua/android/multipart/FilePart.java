/*
 * Stand-in for the multipart library's file part (no registry serves it): a named file for a
 * multipart/form-data body, handed on to Apache httpmime.
 */
package com.cleverua.android.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class FilePart {

    final String name;
    final FileBody body;

    /**
     * contentType and charset may be null: application/octet-stream then.
     */
    public FilePart(String name, File file, String contentType, String charset) {
        this.name = name;
        ContentType type = contentType == null ? ContentType.APPLICATION_OCTET_STREAM
                : ContentType.create(contentType, charset);
        this.body = new FileBody(file, type, file.getName());
    }
}
