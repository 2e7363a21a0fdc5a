/*
 * Response type whose payload is ImagUploadData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.ImagUploadData;

public class ImgUploadResult extends BaseResponse<ImagUploadData> {

}
