package tech.syledex.etravel.ui.bike.domain;

import tech.syledex.etravel.dto.BodyList;

public class MsgData {
    public BodyList<MsgList> data;
}
