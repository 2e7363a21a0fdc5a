/*
 * Carries two separate Car lists, list and newCar, each read through its own getter.
 */
package tech.syledex.etravel.dto;

import java.util.ArrayList;

import tech.syledex.etravel.data.Car;

public class CarList {
    private ArrayList<Car> list;
    private ArrayList<Car> newCar;

    public ArrayList<Car> getList() {
        return list;
    }

    public ArrayList<Car> getNewCar() {
        return newCar;
    }
}
