/*
 * Carries branches and a separate list of city strings; the two lists are independent, with no
 * link between their entries.
 */
package tech.syledex.etravel.dto;

import java.util.ArrayList;

import tech.syledex.etravel.data.Branch;

public class BranchList {
    private ArrayList<Branch> list;
    private ArrayList<String> city;

    public ArrayList<Branch> getList() {
        return list;
    }

    public ArrayList<String> getCity() {
        return city;
    }
}
