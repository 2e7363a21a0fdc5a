/*
 * Fixes BaseResponse's type parameter to DictValue and adds no members.
 */
package tech.syledex.etravel.dto;

public class DictValueListResponse extends BaseResponse<DictValue> {
}
