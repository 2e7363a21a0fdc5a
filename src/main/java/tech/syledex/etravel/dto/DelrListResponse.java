/*
 * Fixes BaseResponse's type parameter to BodyList<Delr> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Delr;

public class DelrListResponse extends BaseResponse<BodyList<Delr>> {
}
