/*
 * Declares a Retrofit service for the mobile back end, where each method becomes one POST to a
 * path under a/MobileApi/, relative to the base URL of the Retrofit instance that creates it. Most
 * arguments are sent as URL query parameters. The password-bearing calls send the password as a
 * form field, and one call uploads a multipart image. Every method returns Observable<String>
 * carrying the raw response body, so that Retrofit instance needs an RxJava call adapter and a
 * converter that yields String, and callers parse the text themselves. Most calls pass a token
 * query parameter alongside their own arguments.
 */
package tech.syledex.etravel.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The methods do not depend on each other. An RxJava-adapted Retrofit Observable sends its request
 * when subscribed to, and each new subscription sends the request again.
 */
public interface MobileApiControllerApi {
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/AddBill")
    Observable<String> addBillUsingPOST(@Query("orderIdList") String orderIdList, @Query("token") String token);

    @FormUrlEncoded
    @POST("a/MobileApi/AmendPassword")
    Observable<String> amendPasswordUsingPOST(@Field("outPassword") String outPassword, @Field("newPassword") String newPassword, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/BranchList")
    Observable<String> branchListUsingPOST(@Query("token") String token, @Query("city") String city);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/CancelOrder")
    Observable<String> cancelOrderUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    /**
     * money is a boxed Double turned into text by its toString, so 12.5 is sent as money=12.5 and
     * 100 is sent as money=100.0. Retrofit leaves any null query value out of the URL instead of
     * sending it empty.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/CarMaintain")
    Observable<String> carMaintainUsingPOST(@Query("carID") String carID, @Query("money") Double money, @Query("token") String token);

    /**
     * All ten arguments are Strings, so the compiler cannot catch a swapped startTime and endTime;
     * callers must keep the declared order. Passing null omits that parameter from the query.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/CreateOrder")
    Observable<String> createOrderUsingPOST(@Query("carID") String carID, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("gainBranchID") String gainBranchID, @Query("returnBranchID") String returnBranchID, @Query("orderType") String orderType, @Query("token") String token, @Query("area") String area, @Query("activeid")String activeid, @Query("isdeduction") String isdeduction);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/CreatePayOrder")
    Observable<String> createPayOrderUsingPOST(@Query("orderType") String orderType, @Query("token") String token, @Query("money") String money);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/DisposeDelr")
    Observable<String> disposeDelrUsingPOST(@Query("disType") String disType, @Query("token") String token, @Query("delrID") String delrID, @Query("cov") String cov);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/ExchangeDiscount")
    Observable<String> exchangeDiscountUsingPOST(@Query("discountID") String discountID, @Query("quantity") String quantity, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindAllOrderList")
    Observable<String> findAllOrderListUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindBillOrderList")
    Observable<String> findBillOrderListUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindBill")
    Observable<String> findBillUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/findCarList")
    Observable<String> findCarListUsingPOST(@Query("branchID") String branchID, @Query("token") String token, @Query("carnum") String carnum);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/findCar")
    Observable<String> findCarUsingPOST(@Query("startTime") String startTime, @Query("endTime") String endTime, @Query("area") String area, @Query("gainBranchID") String gainBranchID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindDelr")
    Observable<String> findDelrUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/findDict")
    Observable<String> findDictUsingPOST(@Query("dictType") String dictType, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindOrderListByCar")
    Observable<String> findOrderListByCarUsingPOST(@Query("carID") String carID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindOrder")
    Observable<String> findOrderUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindUsableDiscounts")
    Observable<String> findUsableDiscountsUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/FindUsableSetmeal")
    Observable<String> findUsableSetmealUsingPOST(@Query("city") String city, @Query("token") String token);

    /**
     * phone and code travel in the URL and only password goes in the form body, so the server has
     * to read both places for one request.
     */
    @FormUrlEncoded
    @POST("a/MobileApi/ForgetPassword")
    Observable<String> forgetPasswordUsingPOST(@Query("phone") String phone, @Field("password") String password, @Query("code") String code);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/GainProtocol")
    Observable<String> gainProtocolUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/GetAssertCategory")
    Observable<String> getAssertCategoryUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/GetAssertinfo")
    Observable<String> getAssertinfoUsingPOST(@Query("carID") String carID, @Query("token") String token);

    /**
     * Posts to the same path as branchListUsingPOST but sends only the token, so no city parameter
     * appears in the query.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/BranchList")
    Observable<String> getBranchByUserUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/GetDicount")
    Observable<String> getDiscountsUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/GetUserInfo")
    Observable<String> getUserInfoUsingPOST(@Query("token") String token);

    /**
     * phone goes in the URL and password in the body. Like forgetPasswordUsingPOST,
     * personRegisterUsingPOST, sendMssUsingPOST, logoutUsingPOST and uploadPhotoidUsingPOST, it
     * sends no token parameter.
     */
    @FormUrlEncoded
    @POST("a/MobileApi/Login")
    Observable<String> loginUsingPOST7(@Query("phone") String phone, @Field("password") String password);

    /**
     * Takes no parameters at all, so the request is a bare POST that carries only the declared
     * header.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/Logout")
    Observable<String> logoutUsingPOST();

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/OffHire")
    Observable<String> offHireUsingPOST(@Query("carID") String carID, @Query("token") String token, @Query("picture") String picture, @Query("details") String details);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/OpenCarDoor")
    Observable<String> openCarDoorUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    /**
     * Has the same parameter set as wXPayUsingPOST but posts to a different path. money is
     * formatted from the Double as in carMaintainUsingPOST, and a null couponID is left out of the
     * query.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/PayByAlipay")
    Observable<String> payByAlipayUsingPOST(@Query("money") Double money, @Query("orderID") String orderID, @Query("token") String token, @Query("couponID") String couponID);

    /**
     * Only password is a form field. The other ten values, including blf, icaf, icar, diaf and
     * diac, go in the query string, so long values make the URL long.
     */
    @FormUrlEncoded
    @POST("a/MobileApi/PersonRegister")
    Observable<String> personRegisterUsingPOST(@Query("phone") String phone, @Field("password") String password, @Query("code") String code, @Query("clientype") String clientype, @Query("company") String company, @Query("name") String name, @Query("blf") String blf, @Query("icaf") String icaf, @Query("icar") String icar, @Query("diaf") String diaf, @Query("diac") String diac);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/ReturnCar")
    Observable<String> returnCarUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/ReturnCashpledge")
    Observable<String> returnCashpledgeUsingPOST(@Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/SeekCar")
    Observable<String> seekCarPOST(@Query("orderID") String orderID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/SendMss")
    Observable<String> sendMssUsingPOST(@Query("phone") String phone);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/ShutCarDoor")
    Observable<String> shutCarDoorUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/StartCar")
    Observable<String> startCarUsingPOST(@Query("orderID") String orderID, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateBillInfo")
    Observable<String> updateBillInfoUsingPOST(@Query("token") String token, @Query("billHead") String billHead, @Query("taxpayerNum") String taxpayerNum, @Query("recipients") String recipients, @Query("rephone") String rephone, @Query("address") String address, @Query("postalCode") String postalCode);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateCarState")
    Observable<String> updateCarStateUsingPOST(@Query("carID") String carID, @Query("carState") String carState, @Query("token") String token);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateCarassert")
    Observable<String> updateCarassertUsingPOST(@Query("carID") String carID, @Query("token") String token, @Query("assertCategoryID") String assertCategoryID, @Query("details") String details);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateEmail")
    Observable<String> updateEmailUsingPOST(@Query("mrail") String mrail, @Query("code") String code, @Query("clientype") String clientype, @Query("token") String token);

    /**
     * lng and lat are passed as Strings, so the caller formats the coordinates; nothing here
     * converts or checks them.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateOrderState")
    Observable<String> updateOrderStateUsingPOST(@Query("carID") String carID, @Query("orderID") String orderID, @Query("orderState") String orderState, @Query("token") String token, @Query("iscoerce") String iscoerce, @Query("lng") String lng, @Query("lat") String lat);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UpdateUserInfo")
    Observable<String> updateUserInfoUsingPOST(@Query("clientype") String clientype, @Query("token") String token, @Query("mrail") String mrail, @Query("blf") String blf, @Query("icaf") String icaf, @Query("icar") String icar, @Query("diaf") String diaf, @Query("diac") String diac, @Query("company") String company, @Query("name") String name);

    /**
     * The part name carries a filename: Retrofit writes it into Content-Disposition as name="pic";
     * filename="pic.png", which servers read as a file field named pic. The part's media type
     * comes from the RequestBody the caller builds.
     */
    @Multipart
    @POST("a/MobileApi/UploadPhotoid")
    Observable<String> uploadPhotoidUsingPOST(@Part("pic\"; filename=\"pic.png") RequestBody picture);

    /**
     * picture1 and picture2 are sent as query strings, not as file parts, so they must already be
     * text the caller has prepared.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/UploadPicture")
    Observable<String> uploadPictureUsingPOST(@Query("orderID") String orderID, @Query("token") String token,
                                              @Query("picture1") String picture1, @Query("picture2") String picture2, @Query("pictureType") String pictureType);

    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/VindicateCar")
    Observable<String> vindicateCarUsingPOST(@Query("carID") String carID, @Query("token") String token, @Query("assertCategoryID") String assertCategoryID, @Query("details") String details);


    /**
     * Mirrors payByAlipayUsingPOST at the WXPay path, with the same parameter handling.
     */
    @Headers("Content-Type:application/json")
    @POST("a/MobileApi/WXPay")
    Observable<String> wXPayUsingPOST(@Query("money") Double money, @Query("orderID") String orderID, @Query("token") String token, @Query("couponID") String couponID);

}
