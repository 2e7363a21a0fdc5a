// Stands in for Baidu location's LocationClientOption (com.baidu.location); the reported fix is always in the settings' coordinates.
package com.baidu.location;

public class LocationClientOption {
    public void setCoorType(String coorType) {
    }
}
