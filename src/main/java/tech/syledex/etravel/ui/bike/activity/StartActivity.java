/*
 * Forwards straight to MainActivity. initView starts MainActivity and then finishes this activity,
 * so pressing back does not return here. permission returns false, and initData does nothing.
 */
package tech.syledex.etravel.ui.bike.activity;

import android.content.Intent;

import tech.syledex.etravel.MainActivity;
import tech.syledex.etravel.R;

public class StartActivity extends BaseActivity {

    @Override
    public boolean permission() {
        return false;
    }

    @Override
    protected void initView() {

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {

    }

}
