/*
 * Fills each order row with its start time, its bike code, its riding duration formatted by
 * ToolUtils.getFriendlyTimeNor, and its charge label. Each value except the start time is prefixed
 * with a fixed label string. The row reads values only and attaches no listeners.
 */
package tech.syledex.etravel.ui.bike.adapter;

import android.support.annotation.Nullable;

import com.bumptech.glide.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tech.syledex.etravel.ui.bike.domain.OrderItem;
import tech.syledex.etravel.util.ToolUtils;

public class OrderManagerAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

    public OrderManagerAdapter(int layoutResId, @Nullable List<OrderItem> data) {
        super(layoutResId, data);
    }

    public OrderManagerAdapter(@Nullable List<OrderItem> data) {
        super(data);
    }

    public OrderManagerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderItem item) {
        // The cycling time is cast to long before formatting, so any fractional part is dropped.
        // The charge uses the item's label value as given, after the currency sign.
        helper.setText(R.id.time, item.getStartTime())
                .setText(tech.syledex.etravel.R.id.car_no, "车辆编号：" + item.getBikeCode())
                .setText(tech.syledex.etravel.R.id.ride_time, "骑行时长: " + ToolUtils.getFriendlyTimeNor(Long.valueOf((long) item.getCyclingTime())))
                .setText(tech.syledex.etravel.R.id.money, "￥" + item.getChargeLabelValue());
    }
}
