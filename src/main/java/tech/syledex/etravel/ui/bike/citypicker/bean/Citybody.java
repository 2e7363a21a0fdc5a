package tech.syledex.etravel.ui.bike.citypicker.bean;

import java.util.List;

public class Citybody {
    public List<City> data;
}
