package tech.syledex.etravel.ui.bike.domain;

import java.io.Serializable;

public class MsgList implements Serializable {
    public String title;
    public String content;
    public String pic;
    public String createdateLabelValue;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
