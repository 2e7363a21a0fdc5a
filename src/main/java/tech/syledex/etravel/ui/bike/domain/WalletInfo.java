/*
 * Holds wallet values as strings, plus integral rule lines and history records, and each getter
 * returns "0" in place of a null or empty field while the public field itself is left untouched.
 */
package tech.syledex.etravel.ui.bike.domain;

import android.text.TextUtils;

import java.util.List;

public class WalletInfo {


     public String integral;
    public String cashPledgeAmount;
    public String cashPledge;
    public String depositStatus;
    public String amount;

        public String getCashPledge() {
            // TextUtils.isEmpty treats both null and "" as empty, so either gives "0", but a
            // string of spaces is not empty and is returned as it is.
            return TextUtils.isEmpty(cashPledge)?"0":cashPledge;
        }



        public String getAmount() {

            return TextUtils.isEmpty(amount)?"0":amount;
        }

    public String getIntegral() {
        return TextUtils.isEmpty(integral)?"0":integral;
    }

    public String getCashPledgeAmount() {
        return TextUtils.isEmpty(cashPledgeAmount)?"0":cashPledgeAmount;
    }
    public List<String> integralRule;
    public List<Record> records;

    /** One line of the wallet's history. */
    public static class Record {
        public String title;
        public String amount;
        public String time;
    }
}
