/*
 * Serializable holder of a car number, a time and a ride_time string.
 */
package tech.syledex.etravel.ui.bike.domain;

import java.io.Serializable;

public class BikeOrder implements Serializable  {

    public String carNo;
    public String time;

    public String ride_time;


}
