/*
 * Response type whose payload is WxOrderinfo; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.WxOrderinfo;

public class WXOrderResult extends BaseResponse<WxOrderinfo> {



}
