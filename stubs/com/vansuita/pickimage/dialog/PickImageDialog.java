// Stands in for PickImage's PickImageDialog (com.vansuita.pickimage.dialog): no camera or gallery here, so show() hands over the image file set by the hook PickImageDialog.setNextImage(File) or System property "etravel.pickimage", else an error.
package com.vansuita.pickimage.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;

public class PickImageDialog {
    private static File nextImage;
    private IPickResult listener;

    /**
     * The setup is ignored here; the library's dialog shows its title, buttons and pick types.
     */
    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog();
    }

    public static void setNextImage(File image) {
        nextImage = image;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        this.listener = listener;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        String property = System.getProperty("etravel.pickimage");
        File file = nextImage != null ? nextImage : property != null ? new File(property) : null;
        nextImage = null;
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        final PickResult result = bitmap == null
                ? new PickResult(null, null, new Exception(file == null ? "未选择图片" : "无法读取图片"))
                : new PickResult(bitmap, Uri.fromFile(file), null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPickResult(result);
        });
        return this;
    }
}
