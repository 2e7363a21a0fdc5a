/*
 * Binds each site's name, address, leisurePile and leisureBike values to a row. It shows the
 * distance with two decimals and the 公里 suffix, or a fixed zero text when the distance is null.
 */
package tech.syledex.etravel.ui.bike.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import tech.syledex.etravel.R;
import tech.syledex.etravel.ui.bike.domain.home.SiteListBean;

public class SiteAdapter extends BaseQuickAdapter<SiteListBean, BaseViewHolder> {


    public SiteAdapter(int layoutResId, @Nullable List<SiteListBean> data) {
        super(layoutResId, data);
    }

    public SiteAdapter(@Nullable List<SiteListBean> data) {
        super(data);
    }

    public SiteAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SiteListBean item) {
        helper.setText(R.id.name_site, item.siteName);
        helper.setText(R.id.site_info, item.address);
        helper.setText(R.id.e_no, item.leisurePile);
        helper.setText(R.id.car_no, item.leisureBike);
        // The pattern #0.00 keeps at least one integer digit and exactly two decimals, so 0.5
        // shows as 0.50 and 3.456 shows as 3.46.
        DecimalFormat df = new DecimalFormat("#0.00");
        // A null distance shows the literal "0公里" and not the formatted "0.00", so the two cases
        // display differently.
        if (item.d != null) {
            helper.setText(tech.syledex.etravel.R.id.distance, df.format(item.d) + "公里");
        } else {
            helper.setText(tech.syledex.etravel.R.id.distance, "0公里");
        }
    }
}
