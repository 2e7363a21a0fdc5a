/*
 * Fixes BaseResponse's type parameter to PayStrBean and adds no members.
 */
package tech.syledex.etravel.dto;

public class PayStrBeanResponse extends BaseResponse<PayStrBean> {
}
