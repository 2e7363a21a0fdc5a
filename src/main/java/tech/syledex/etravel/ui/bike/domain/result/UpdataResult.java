/*
 * Response type whose payload is VersionData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.home.VersionData;

public class UpdataResult extends BaseResponse<VersionData> {


}
