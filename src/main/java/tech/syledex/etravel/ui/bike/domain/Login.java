/*
 * Response type whose payload is a Token; it adds no members of its own.
 */
package tech.syledex.etravel.ui.bike.domain;

import tech.syledex.etravel.dto.BaseResponse;

public class Login extends BaseResponse<Token> {



}
