/*
 * Holds the paystr and paymoney strings and a nested WechatPayBean with its own field set.
 */
package tech.syledex.etravel.dto;

public class PayStrBean {
    private String paystr;
    private String paymoney;
    private WechatPayBean wechatPay;

    public String getPaystr() {
        return paystr;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public WechatPayBean getWechatPay() {
        return wechatPay;
    }
}
