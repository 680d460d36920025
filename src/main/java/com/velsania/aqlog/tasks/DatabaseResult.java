/*
 * Outcome of a database operation: either success with the file written or read, or failure with
 * an error code string.
 */
package com.velsania.aqlog.tasks;

import java.io.File;

public class DatabaseResult {

    private boolean success;
    private String errorCode;
    private File outputFile;

    /**
     * Private, so the two factory methods are the only way to build one; an error result's output
     * file stays null.
     */
    private DatabaseResult() {
    }

    public static DatabaseResult asError(String errorCode) {
        DatabaseResult r = new DatabaseResult();
        r.success = false;
        r.errorCode = errorCode;
        return r;
    }

    public static DatabaseResult asSuccess(File outputFile) {
        DatabaseResult r = new DatabaseResult();
        r.success = true;
        r.errorCode = null;
        r.outputFile = outputFile;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
