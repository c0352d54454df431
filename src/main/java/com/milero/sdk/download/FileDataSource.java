/*
 * Supplies a file on disk to the chunked, progress-reporting copy inherited from
 * ProgressDataSource by giving it the file's length and a new stream over it.
 */
package com.milero.sdk.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A data source backed by a file
 */
public class FileDataSource extends ProgressDataSource {
    public File file;

    public FileDataSource(File file) {
        this(file, file.getName(), null);
    }

    public FileDataSource(File file, String name, String mimeType) {
        super(name, mimeType);
        // The error messages quote the given name, which may differ from the file's own name.
        if (file == null) throw new IllegalArgumentException("File is null: " + name);
        if (!file.exists()) throw new IllegalArgumentException("File not found: " + name);

        this.file = file;
    }

    @Override
    public long getSourceLength() {
        return file.length();
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

}
