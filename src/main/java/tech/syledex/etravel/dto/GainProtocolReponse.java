/*
 * Fixes BaseResponse's type parameter to BodyList<GainProtocol> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.GainProtocol;

public class GainProtocolReponse extends BaseResponse<BodyList<GainProtocol>> {
}
