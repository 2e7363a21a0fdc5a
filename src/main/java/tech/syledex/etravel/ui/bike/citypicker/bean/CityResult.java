package tech.syledex.etravel.ui.bike.citypicker.bean;

import tech.syledex.etravel.dto.BaseResponse;

public class CityResult extends BaseResponse<Citybody> {
}
