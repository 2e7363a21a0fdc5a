/*
 * Holds a version string, a size, a url and a list of content lines.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import java.util.List;

public class UpdataInfo {


    public String version;
    public String size;
    public String url;
    public List<String> content;


}
