/*
 * Response type whose payload is a CurrentOrderBody; it adds no members of its own.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.home.CurrentOrderBody;

public class CurrentOrderResult extends BaseResponse<CurrentOrderBody> {

}
