/*
 * Shows a list of strings as image tiles. The marker string "img" shows a fixed picture and hides
 * the delete button. Any other string is loaded through Glide and gets a visible delete button.
 * Deleting edits the adapter's own list in place and then refreshes the whole list, keeping one
 * marker tile while fewer than three entries remain.
 */
package tech.syledex.etravel.ui.bike.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tech.syledex.etravel.R;

public class FeedBackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * Only the three-argument constructor sets this; the two-argument one leaves it null, and the
     * Glide load in convert uses it.
     */
    Context context;

    public FeedBackAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    public FeedBackAdapter(Context context, int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String string) {
        ImageView img = helper.getView(R.id.imag1);
        ImageView delete = helper.getView(R.id.delete1);
        if ("img".equals(string)) {
            delete.setVisibility(View.GONE);
            img.setImageResource(R.mipmap.bike_feecback_take);
        } else {
            delete.setVisibility(View.VISIBLE);
            Glide.with(context).load(string).into(img);
        }

        delete.setOnClickListener(view -> {
            List<String> datas = getData();
            // A lone entry is swapped back to the marker instead of being removed, so the list
            // never becomes empty.
            if (datas.size() == 1) {
                datas.clear();
                datas.add("img");
            } else {
                // Removes by the holder's adapter position read at click time, not at bind time.
                datas.remove(helper.getAdapterPosition());
                // Example: with three photos, deleting one leaves two and no marker, so "img" is
                // appended. With [photo, photo, img], deleting a photo leaves one photo and the
                // marker, so nothing is added.
                if (datas.size() < 3 && !datas.contains("img"))
                    datas.add("img");
            }
            notifyDataSetChanged();
        });

    }
}
