/*
 * Holds state shared between screens as process-wide mutable fields: cars and branches, the
 * current order-related objects, booking times and several payment flags. Nothing is persisted or
 * synchronized, so every value is lost when the process ends.
 */
package tech.syledex.etravel.util

import tech.syledex.etravel.data.Bill
import tech.syledex.etravel.data.Branch
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.data.Delr
import tech.syledex.etravel.data.Discount
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.data.Setmeal

object Constants {

    var selectCar: Car? = null //选中的车辆
    var selectBranch: Branch? = null //取车网点
    var managementCar: Car? = null //当前管理的车辆
    var managementBranch: Branch? = null //当前管理的网点
    var currentDelr: Delr? = null //当前操作的车券
    var currentBill: Bill? = null //当前操作的账单
    var orderDiscount: Discount? = null
    var startTime: String? = null
    var endTime: String? = null
    var orderDetailData: Order? = null
    var returnBranch: Branch? = null
    var selectSetmeal: Setmeal? = null

    var isCanOpenCar: Boolean = false//是否可开锁
    var isWechatPaySuccess: Boolean = false//是否微信支付成功
    var isPayCashPledge: Boolean = false//是否支付押金
    var isPayCashPledgeSuccess: Boolean = false//是否支付押金成功
    var isLimitArea: Boolean = true//区域限制
    var isMeMoneyNeedBack: Boolean = false//我的钱包是否提现


    /**
     * Resets state for a new booking. It clears the chosen car and defaults the return branch to
     * the current pickup branch, so selectBranch must be set first or returnBranch becomes null.
     * For example, with branch A selected, initBookingData(s, e, true) leaves returnBranch = A.
     */
    fun initBookingData(startTime: String, endTime: String, isLimitArea: Boolean) {
        selectCar = null
        returnBranch = selectBranch
        this.startTime = startTime
        this.endTime = endTime
        this.isLimitArea = isLimitArea
    }
}
