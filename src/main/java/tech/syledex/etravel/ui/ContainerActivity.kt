/*
 * Starts one ContainerActivity per launcher call and shows the fragment that call chose. A
 * launcher stores a fragment factory in a static map under a fresh number and puts only that
 * number in the intent. onCreate takes the factory out of the map and adds its fragment to
 * R.id.container. Back goes to that fragment first. Launchers that take a Bill or Car put it in a
 * Constants field before starting, instead of into the fragment's arguments.
 */
package tech.syledex.etravel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import tech.syledex.etravel.R
import tech.syledex.etravel.data.Bill
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.ui.car.forgotpwd.ForgotPasswordFragment
import tech.syledex.etravel.ui.car.launch.HomeMapActivity
import tech.syledex.etravel.ui.car.me.billorder.BillOrderFragment
import tech.syledex.etravel.ui.car.me.billorder.create.BillOrderListFragment
import tech.syledex.etravel.ui.car.me.billorder.history.BillFragment
import tech.syledex.etravel.ui.car.me.billorder.history.detail.BillDetailFragment
import tech.syledex.etravel.ui.car.me.delr.DelrDisposeFragment
import tech.syledex.etravel.ui.car.me.delr.DelrListFragment
import tech.syledex.etravel.ui.car.me.delr.detail.DelrDetailFragment
import tech.syledex.etravel.ui.car.me.discount.MyDiscountFragment
import tech.syledex.etravel.ui.car.me.info.UserInfoFragment
import tech.syledex.etravel.ui.car.me.info.billinfo.BillInfoFragment
import tech.syledex.etravel.ui.car.me.info.carLicense.CarLicenseFragment
import tech.syledex.etravel.ui.car.me.info.companyLicense.CompanyLicenseFragment
import tech.syledex.etravel.ui.car.me.info.idLicense.IdLicenseFragment
import tech.syledex.etravel.ui.car.me.password.ModifyPasswordFragment
import tech.syledex.etravel.ui.car.money.MyMoneyFragment
import tech.syledex.etravel.ui.car.money.ReturnCashPledgeFragment
import tech.syledex.etravel.ui.car.money.getDiscount.GetDiscountFragment
import tech.syledex.etravel.ui.car.money.payOrder.AlipayOrderFragment
import tech.syledex.etravel.ui.car.order.CreateOrderFragment
import tech.syledex.etravel.ui.car.order.OrderListFragment
import tech.syledex.etravel.ui.car.order.OrderSuccessFragment
import tech.syledex.etravel.ui.car.order.check.CheckOrderFragment
import tech.syledex.etravel.ui.car.order.chooseCar.ChooseCarFragment
import tech.syledex.etravel.ui.car.order.chooseReturnBranch.ChooseReturnBranchFragment
import tech.syledex.etravel.ui.car.order.detail.OrderDetailFragment
import tech.syledex.etravel.ui.car.order.discount.ChooseDiscountFragment
import tech.syledex.etravel.ui.car.order.uploadCarPic.UploadCarPicFragment
import tech.syledex.etravel.ui.login.LoginFragment
import tech.syledex.etravel.ui.management.ManagementFragment
import tech.syledex.etravel.ui.management.asserts.AssertsFragment
import tech.syledex.etravel.ui.management.asserts.history.HistoryListFragment
import tech.syledex.etravel.ui.management.carOrder.CarOrderFragment
import tech.syledex.etravel.ui.management.chooseBranch.ChooseBranchFragment
import tech.syledex.etravel.ui.management.rentout.RentOutFragment
import tech.syledex.etravel.ui.management.search.SearchCarFragment
import tech.syledex.etravel.ui.register.RegisterTabFragment
import tech.syledex.etravel.util.Constants

/**
 * Hosts one car-rental or fleet screen per launch; each launcher below names the fragment it
 * shows and the shared state that fragment reads.
 */
class ContainerActivity : AppCompatActivity() {

    /**
     * Implemented by a hosted fragment that wants to intercept Back before the activity finishes.
     */
    interface OnBackPressedListener {
        /** True when the fragment handled Back itself. */
        fun onBackPressed(): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // On recreation the fragment manager restores the fragment itself, so the factory is
        // needed only on first creation; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // remove makes each launch number usable once; the -1 default never matches, because
            // numbers start at 0.
            val fragment = pages.remove(intent.getIntExtra(EXTRA_PAGE, -1))?.invoke()
            // A missing factory comes from an intent without the extra, a number already taken, or
            // a map that lost its entries with the process; the activity then closes instead of
            // showing an empty container.
            if (fragment == null) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // Only a fragment implementing OnBackPressedListener can stop Back. Otherwise there is no
        // back stack, so the default finishes the activity.
        if (fragment is OnBackPressedListener && fragment.onBackPressed()) return
        super.onBackPressed()
    }

    companion object {
        private const val EXTRA_PAGE = "page"
        /**
         * Factories waiting for their activity, keyed by launch number; an entry lives from launch
         * until that activity's onCreate takes it.
         */
        private val pages = HashMap<Int, () -> Fragment>()
        /**
         * Incremented once per launch, so successive launches get distinct keys for as long as the
         * process lives.
         */
        private var nextPage = 0

        private fun launch(context: Context?, page: () -> Fragment) {
            // A null context starts nothing and stores nothing.
            if (context == null) return
            val id = nextPage++
            pages[id] = page
            val intent = Intent(context, ContainerActivity::class.java).putExtra(EXTRA_PAGE, id)
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic fun startLogin(context: Context?) = launch(context) { LoginFragment.instance() }
        @JvmStatic fun launchRegister(context: Context?) = launch(context) { RegisterTabFragment.instance() }
        @JvmStatic fun launchForgotPWD(context: Context?) = launch(context) { ForgotPasswordFragment() }

        /**
         * Bypasses the page map. CLEAR_TOP closes any activities above an existing HomeMapActivity
         * in its task and brings it forward; NEW_TASK allows a non-Activity context.
         */
        @JvmStatic fun launchHome(context: Context?) {
            context?.startActivity(Intent(context, HomeMapActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Nullable parameters go into the Bundle as null strings, so CreateOrderFragment can read
         * null under any of the five keys.
         */
        @JvmStatic fun launchCreateOrder(context: Context?, startTime: String?, endTime: String?, branchId: String?,
                                         branchName: String?, branchSite: String?) = launch(context) {
            CreateOrderFragment.instance(Bundle().apply {
                putString(CreateOrderFragment.ARGS_START_TIME, startTime)
                putString(CreateOrderFragment.ARGS_END_TIME, endTime)
                putString(CreateOrderFragment.ARGS_BRANCH_ID, branchId)
                putString(CreateOrderFragment.ARGS_BRANCH_NAME, branchName)
                putString(CreateOrderFragment.ARGS_BRANCH_SITE, branchSite)
            })
        }

        /**
         * Unlike launchCreateOrder, the three values are non-null. Kotlin's parameter checks
         * reject a null passed from Java at the call itself.
         */
        @JvmStatic fun launchChooseCar(context: Context?, startTime: String, endTime: String, branchId: String) = launch(context) {
            ChooseCarFragment.instance(Bundle().apply {
                putString(ChooseCarFragment.ARGS_START_TIME, startTime)
                putString(ChooseCarFragment.ARGS_END_TIME, endTime)
                putString(ChooseCarFragment.ARGS_BRANCH_ID, branchId)
            })
        }

        @JvmStatic fun launchChooseReturnBranch(context: Context?) = launch(context) { ChooseReturnBranchFragment() }
        @JvmStatic fun launchOrderSuccess(context: Context?) = launch(context) { OrderSuccessFragment() }
        @JvmStatic fun launchOrderList(context: Context?) = launch(context) { OrderListFragment() }
        @JvmStatic fun launchOrderDetail(context: Context?) = launch(context) { OrderDetailFragment() }
        /**
         * isOpenCar is captured by the lambda and handed to UploadCarPicFragment.instance when the
         * activity builds the fragment.
         */
        @JvmStatic fun launchOrderCarPic(context: Context?, isOpenCar: Boolean) = launch(context) { UploadCarPicFragment.instance(isOpenCar) }
        @JvmStatic fun launchOrderCheck(context: Context?) = launch(context) { CheckOrderFragment() }
        @JvmStatic fun launchOrderChooseDiscount(context: Context?) = launch(context) { ChooseDiscountFragment() }
        @JvmStatic fun launchMyMoney(context: Context?) = launch(context) { MyMoneyFragment.instance() }
        /**
         * isPayCashPledge goes straight to AlipayOrderFragment.instance, so one fragment class
         * covers both flag values.
         */
        @JvmStatic fun launchMyMoneyAlipay(context: Context?, isPayCashPledge: Boolean) = launch(context) { AlipayOrderFragment.instance(isPayCashPledge) }
        @JvmStatic fun launchReturnCashPledge(context: Context?) = launch(context) { ReturnCashPledgeFragment() }
        @JvmStatic fun launchGetDiscount(context: Context?) = launch(context) { GetDiscountFragment.instance() }
        @JvmStatic fun launchDiscount(context: Context?) = launch(context) { MyDiscountFragment.instance() }
        @JvmStatic fun launchBillOrder(context: Context?) = launch(context) { BillOrderFragment.instance() }
        @JvmStatic fun launchBill(context: Context?) = launch(context) { BillFragment.instance() }
        @JvmStatic fun launchBillOrderList(context: Context?) = launch(context) { BillOrderListFragment.instance() }

        /**
         * The Bill goes into Constants.currentBill at call time, not when the fragment is built,
         * so a second call before that creation replaces it.
         */
        @JvmStatic fun launchBillDetail(context: Context?, bill: Bill) {
            Constants.currentBill = bill
            launch(context) { BillDetailFragment.instance() }
        }

        @JvmStatic fun launchBillInfo(context: Context?) = launch(context) { BillInfoFragment() }
        @JvmStatic fun launchDelr(context: Context?) = launch(context) { DelrListFragment.instance() }
        @JvmStatic fun launchDelrDetail(context: Context?) = launch(context) { DelrDetailFragment.instance() }
        @JvmStatic fun launchDelrDispose(context: Context?) = launch(context) { DelrDisposeFragment.instance() }
        @JvmStatic fun launchMeIdLicense(context: Context?) = launch(context) { IdLicenseFragment() }
        @JvmStatic fun launchMeCarLicense(context: Context?) = launch(context) { CarLicenseFragment() }
        @JvmStatic fun launchMeCompanyLicense(context: Context?) = launch(context) { CompanyLicenseFragment.instance() }
        @JvmStatic fun launchUserInfo(context: Context?) = launch(context) { UserInfoFragment() }
        @JvmStatic fun launchModifyPassword(context: Context?) = launch(context) { ModifyPasswordFragment.instance() }
        @JvmStatic fun launchManagement(context: Context?) = launch(context) { ManagementFragment.instance() }
        @JvmStatic fun launchManagementSearch(context: Context?) = launch(context) { SearchCarFragment.instance() }
        @JvmStatic fun launchChooseBranch(context: Context?) = launch(context) { ChooseBranchFragment.instance() }

        /**
         * Constants.managementCar is shared with the asserts and car-order launchers below;
         * whichever of the three runs last leaves its car there.
         */
        @JvmStatic fun launchManagementRentOut(context: Context?, car: Car) {
            Constants.managementCar = car
            launch(context) { RentOutFragment.instance() }
        }

        /**
         * Same order as launchManagementRentOut: the car is stored first, then the activity is
         * started.
         */
        @JvmStatic fun launchManagementAssert(context: Context?, car: Car) {
            Constants.managementCar = car
            launch(context) { AssertsFragment.instance() }
        }

        @JvmStatic fun launchManagementAssertHistory(context: Context?) = launch(context) { HistoryListFragment.instance() }

        /**
         * Same pattern again. A null context still overwrites managementCar, because the
         * assignment comes before launch's null check.
         */
        @JvmStatic fun launchManagementCarOrder(context: Context?, car: Car) {
            Constants.managementCar = car
            launch(context) { CarOrderFragment.instance() }
        }
    }
}
