package tech.syledex.etravel.dto;

/**
 * Fixes BaseResponse's type parameter to CarList and adds no members.
 */
public class CarListResponse extends BaseResponse<CarList> {
}
