/*
 * Supplies FlycoTabLayout with a tab's title and its selected and unselected icon resource ids
 * through the CustomTabEntity getters.
 */
package tech.syledex.etravel.data;

import com.flyco.tablayout.listener.CustomTabEntity;

public class HomeTab implements CustomTabEntity {
    String mTitle;
    /**
     * Both icon ids stay 0 when the title-only constructor is used, so such a tab reports 0 for
     * either state.
     */
    int select = 0;
    int unSelect = 0;

    public HomeTab(String mTitle, int select, int unSelect) {
        this.mTitle = mTitle;
        this.select = select;
        this.unSelect = unSelect;
    }

    public HomeTab(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return select;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelect;
    }
}
