/*
 * Response type whose payload is LastTimeData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.LastTimeData;

public class LastTimeResult extends BaseResponse<LastTimeData> {


}
