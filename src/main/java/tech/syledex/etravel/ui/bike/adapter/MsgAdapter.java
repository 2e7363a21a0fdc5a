/*
 * Binds message rows. Each row shows its title and a time label, and a picture is shown only when
 * the item has one. A row with a picture sizes the picture to the screen width minus 20dp, with a
 * fixed 674:254 aspect ratio, and switches the card to a different background. The image is loaded
 * through Glide into a custom target that rounds the bitmap before showing it.
 */
package tech.syledex.etravel.ui.bike.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tech.syledex.etravel.R;
import tech.syledex.etravel.ui.bike.domain.MsgList;
import tech.syledex.etravel.util.ToolUtils;

public class MsgAdapter extends BaseQuickAdapter<MsgList, BaseViewHolder> {


    public MsgAdapter(int layoutResId, @Nullable List<MsgList> data) {
        super(layoutResId, data);
    }

    public MsgAdapter(@Nullable List<MsgList> data) {
        super(data);
    }

    public MsgAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgList item) {
        helper.setText(R.id.msg_title, item.getTitle())
                .setText(R.id.msg_time, item.createdateLabelValue);

        ImageView msg_pic = helper.getView(R.id.msg_pic);
        LinearLayout b_root = helper.getView(R.id.b_root);

        // Both branches set the background and visibility, so a recycled row never keeps the look
        // of the item it showed before.
        if (TextUtils.isEmpty(item.getPic())) {
            b_root.setBackgroundResource(R.drawable.bg_radius10dp_white);
            msg_pic.setVisibility(View.GONE);
        } else {
            b_root.setBackgroundResource(R.drawable.bg_radius_bottom_10dp_white);
            msg_pic.setVisibility(View.VISIBLE);
            // The cast requires the picture's parent to be a LinearLayout; other layout params
            // would throw ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msg_pic.getLayoutParams();
            // Converts 20dp into pixels for the current display density.
            float pading = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, msg_pic.getResources().getDisplayMetrics());
            float screenWidth = ScreenUtils.getScreenWidth() - pading;
            layoutParams.width = (int) screenWidth;
            // Keeps the 674:254 ratio. For example, a 1080 px wide screen at density 3 gives 60 px
            // of padding and a width of 1020; the height is 1020 / 674 * 254 ≈ 384.39, which is
            // truncated to 384.
            layoutParams.height = (int) (screenWidth / 674 * 254);
            msg_pic.setLayoutParams(layoutParams);
            Glide.with(msg_pic.getContext())
                    .load(item.getPic())
                    .into(new ImageViewTarget<Drawable>(msg_pic) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            // The target is bound to the view, so binding the row again cancels
                            // its earlier load; null comes when a load starts or is cleared. The
                            // bitmap is rounded before display to match the card corners.
                            if (resource == null) return;
                            msg_pic.setImageBitmap(ToolUtils.GetRoundedCornerBitmap(resource, msg_pic.getContext()));
                        }
                    });
        }


    }
}
