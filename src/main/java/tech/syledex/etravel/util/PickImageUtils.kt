/*
 * Builds dialog settings for the image-pick library. The two setups differ only in their allowed
 * sources: getPickSetup offers the camera alone, while getPickSetup2 offers both camera and
 * gallery, with the same title and button texts.
 */
package tech.syledex.etravel.util

import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.enums.EPickType

object PickImageUtils {

    fun getPickSetup(): PickSetup {
        return PickSetup()
                .setTitle("选择图片")
                .setCameraButtonText("相机")
                .setGalleryButtonText("相册")
                .setPickTypes(EPickType.CAMERA)
                .setCancelText("取消")
    }

    fun getPickSetup2(): PickSetup {
        return PickSetup()
                .setTitle("选择图片")
                .setCameraButtonText("相机")
                .setGalleryButtonText("相册")
                .setPickTypes(EPickType.CAMERA, EPickType.GALLERY)
                .setCancelText("取消")
    }
}
