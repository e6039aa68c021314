/*
 * Builds the payment page URL by appending an orderid query parameter to the fixed pay host.
 */
package cn.raldavel.fresh.user.pay;

public class PayUtils {

    public static final String PAY_HOST = "http://shop.example/index.php?g=Wap&m=Alipay&a=pay&token=YOUR_TOKEN";
    public static final String PAY_HOST_TEST = "http://shop.example/index.php?g=Wap&m=Alipay&a=pay&token=YOUR_TOKEN&orderid=20134584512";

    public static String getPayUrlByOrderId(String orderNo) {
        // For example, order number "123" gives PAY_HOST + "&orderid=123".
        return PAY_HOST + "&orderid=" + orderNo;
    }
}
