/*
 * Fixes BaseResponse's type parameter to LoginToken and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.LoginToken;

public class LoginTokenResponse extends BaseResponse<LoginToken> {
}
