// Stands in for PickImage's EPickType (com.vansuita.pickimage.enums).
package com.vansuita.pickimage.enums;

public enum EPickType {
    CAMERA, GALLERY
}
