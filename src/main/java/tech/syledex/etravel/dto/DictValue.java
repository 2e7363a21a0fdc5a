/*
 * Holds one list of Dict entries; the list is stored and returned as given and stays null until
 * set.
 */
package tech.syledex.etravel.dto;

import java.util.List;

import tech.syledex.etravel.data.Dict;

public class DictValue {
    private List<Dict> dictValue;

    public List<Dict> getDictValue() {
        return dictValue;
    }

    public void setDictValue(List<Dict> dictValue) {
        this.dictValue = dictValue;
    }
}
