/*
 * Response type whose payload is MsgData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.MsgData;

public class MsgResult extends BaseResponse<MsgData> {


}
