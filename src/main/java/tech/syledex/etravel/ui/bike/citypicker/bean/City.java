package tech.syledex.etravel.ui.bike.citypicker.bean;

import java.io.Serializable;

public class City implements Serializable {
    public String id;
    public String code;
    public String type;
    public String name;
}
