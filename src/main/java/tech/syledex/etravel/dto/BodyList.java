/*
 * Wraps a single ArrayList of T under the field name list.
 */
package tech.syledex.etravel.dto;

import java.util.ArrayList;

public class BodyList<T> {
    private ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }
}
