/*
 * Response type with an untyped Object payload and no members of its own.
 */
package tech.syledex.etravel.ui.bike.domain;

import tech.syledex.etravel.dto.BaseResponse;

public class RegisterCode extends BaseResponse<Object>{



}
