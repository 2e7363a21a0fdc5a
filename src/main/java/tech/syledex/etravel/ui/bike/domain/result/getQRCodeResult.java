/*
 * Response type whose payload is QRCodeBody; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.QRCodeBody;

public class getQRCodeResult extends BaseResponse<QRCodeBody> {
}
