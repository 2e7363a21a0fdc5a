/*
 * Holds process-wide mutable settings: the last known location, the server base URLs and the
 * relative API paths. Both base URLs are computed once, when the object is first used, from the
 * system property etravel.server plus a suffix, or from a fixed default when the property is
 * unset. Every member is a var, so any code can overwrite a value for the rest of the process.
 * Each path starts with "/". Several end in "/", and getAllOrder ends in "?", so text joined to
 * them lands after the slash or forms the query.
 */
package tech.syledex.etravel.ui.utils

object BikeConstans {

    /**
     * Both coordinates stay 0.0 until some code writes a location.
     */
    var currentLat = 0.0
    var currentLng = 0.0
    var baseUrl = System.getProperty("etravel.server")?.plus("/mobilebikeapi") ?: "https://bikeshare.example/mobilebikeapi"
    /**
     * The suffix ends with "/", so a file name appended directly forms a full image URL.
     */
    var baseImagPahth = System.getProperty("etravel.server")?.plus("/files/") ?: "https://bikeshare.example/jeeplus/bicycle/images/upload/"
    var authenticationCode = "/app/user/authenticationCode/"; //获取短信验证码
    var userRegister = "/app/user/userRegister"; //注册
    var loginMessage = "/app/user/loginMessage/"; //短信登录
    var login = "/app/user/login" //登录
    var getUserInfo = "/app/user/info/getUserInfo"; //获取用户信息
    var updatePassword = "/app/user/info/updatePassword"; //修改密码
    var updateUserName = "/app/user/info/updateUserName"; //修改用户姓名
    var getServiceTel = "/app/info/getServiceTel"; //获取客服热线
    var notice = "/app/cycguide/notice"; //获取用户须知
    var pact = "/app/cycguide/pact"; //获取用户守约协议
    var security = "/app/cycguide/security"; //获取信息安全保障
    var getAllSteInfo = "/app/visitor/getAllSteInfo";//获取停车点列表（全部停车点）
    var messagePage = "/app/message/messagePage/"; //获取消息列表
    var getAllOrder = "/app/order/getAllOrder?"; //获取骑行
    var getOrderDetail = "/app/order/getOrder/"; //获取骑行详情
    var getWallet = "/app/user/money/getWallet"; //获取充值明细列表
    var returnDeposit = "/app/user/money/returnDeposit"; //申请退押金
    var convertAmount = "/app/user/money/convertAmount"; //提现
    var chargeMoney = "/app/user/money/chargeMoney"; //充值
    var payDeposit = "/app/user/money/payDeposit/"; //支付押金
    var uploadPic = "/upload/photo/uploadPic"; //上传用户头像
    var feedback = "/app/user/feedback"; //意见反馈
    var updateUserImg = "/app/user/info/updateUserImg"; //修改用户头像
    var open = "/app/user/unlock/open"; //用户开锁
    var getCurrentOrder = "/app/order/getCurrentOrder"; //获取我的行程
    var getArea = "/app/user/getArea"; //获取用户所在地最近区域信息
    var lastUpdate = "/app/message/lastUpdate"; //获取最新消息
    var getQRCode = "/app/user/feedback/getQRCode"; //获取扫码图片
    var version = "/app/android" //检查Android新版本
    var setPushCID = "/app/user/setPushCID" //上传用户CID
    var searchSite =  "/app/visitor/searchSite" //检索站点
}
