// Stands in for PickImage's PickSetup (com.vansuita.pickimage.bundle); the labels have no dialog to show on here.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

public class PickSetup {
    public PickSetup setTitle(String title) {
        return this;
    }

    public PickSetup setCameraButtonText(String text) {
        return this;
    }

    public PickSetup setGalleryButtonText(String text) {
        return this;
    }

    public PickSetup setPickTypes(EPickType... types) {
        return this;
    }

    public PickSetup setCancelText(String text) {
        return this;
    }
}
