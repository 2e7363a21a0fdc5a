/*
 * Fixes BaseResponse's type parameter to BranchList and adds no members.
 */
package tech.syledex.etravel.dto;

public class BranchListResponse extends BaseResponse<BranchList> {
}
