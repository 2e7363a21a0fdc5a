/*
 * Response type whose payload is BikeData, with no members of its own.
 */
package tech.syledex.etravel.ui.bike.domain.home;

import tech.syledex.etravel.dto.BaseResponse;

public class HomebikeResult extends BaseResponse<BikeData> {
}
