/*
 * Holds a single path string under the field name path.
 */
package tech.syledex.etravel.dto;

public class UploadPhotoid {
    private String path;

    public String getPath() {
        return path;
    }
}
