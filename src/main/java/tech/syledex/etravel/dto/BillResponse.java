/*
 * Fixes BaseResponse's type parameter to BodyList<Bill> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Bill;

public class BillResponse extends BaseResponse<BodyList<Bill>> {
}
