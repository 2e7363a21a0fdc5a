/*
 * Response type whose payload is WalletData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.WalletData;

public class GetWallet extends BaseResponse<WalletData> {
}
