/*
 * Fixes BaseResponse's type parameter to UploadPhotoid and adds no members.
 */
package tech.syledex.etravel.dto;

public class UploadPhotoidResponse extends BaseResponse<UploadPhotoid> {
}
