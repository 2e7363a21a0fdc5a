/*
 * Fixes BaseResponse's type parameter to UserInfo and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.UserInfo;

public class UserInfoResponse extends BaseResponse<UserInfo> {
}
