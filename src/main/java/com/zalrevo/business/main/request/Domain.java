/*
 * Collects base URLs for the main, web static, payment, forum and red-packet services, each in
 * numbered variants. It also holds preference key names under which an endpoint choice can be
 * stored. The getters fix the active main and payment choice at variant 1, and isFormalServer
 * checks the active main endpoint against the variants treated as formal.
 */
package com.zalrevo.business.main.request;

public class Domain {


    /**
     * These are key names only; nothing in this class reads or writes them.
     */
    public static final String SP_END_POINT = "end_point";

    public static final String SP_WEB_POINT = "web_point";

    public static final String SP_RED_PACKET = "red_packet";

    public static final String SP_PAY_POINT = "pay_point";

    public static final  String SP_BBS_POINT = "bbs_point";

    /**
     * The URL fields are public and non-final, so other code can reassign them at runtime, and the
     * getters return whatever value is current.
     */
    public static String ENDPOINT1 = "https://www.backend.example/ehu/";
    public static String ENDPOINT2 = "http://test.backend.example/ehu/";
    public static String ENDPOINT6 = "http://203.0.113.4:8086/ehu/";
    public static String ENDPOINT7 = "http://203.0.113.5:8086/ehu/";
    public static String ENDPOINT3 = "http://10.168.1.169:9080/ehu/";
    public static String ENDPOINT4 = "http://172.23.0.233:8081/";
    public static String ENDPOINT5 = "http://203.0.113.1:8080/";

    public static String RAP_HEAD = "http://172.23.0.220:8088/app/mock/16/";

    public static String WEB_STATIC1 = "http://web.backend.example/static/matrix/";
    public static String WEB_STATIC2 = "http://test.backend.example/static/matrix/";

    /*****************************支付接口*****************************/

    public static String PAYDPOINT1 = "https://www.backend.example:8483/yihupay/eh/";
    public static String PAYDPOINT2 = "http://test.backend.example/yihupay/eh/"; ;
    public static String PAYDPOINT3 = "http://10.168.1.169:10080/yihupay/eh/"; ;
    public static String PAYDPOINT4 = "http://172.23.0.233:8084/eh/"; ;
    public static String PAYDPOINT5 = "http://203.0.113.1:8080/yihupay/eh/"; ;
    public static String PAYDPOINT6 = "http://203.0.113.4:8083/yihupay/eh/";
    public static String PAYDPOINT7 = "http://203.0.113.5:8083/yihupay/eh/";

    /*****************************论坛接口*****************************/

    public static String BBS_POINT1 = "http://forum.backend.example:8088/";
    public static String BBS_POINT2 = "http://test.backend.example/bbs/";
    public static String BBS_POINT5 = "http://203.0.113.1:8080/";
    public static String BBS_POINT6 = "http://203.0.113.2:8088/";
    public static String BBS_POINT7 = "http://203.0.113.3:8088/";

    /*****************************红包接口*****************************/

    public static String RED_PACKET1 = "https://rp.backend.example:443/ehu-redPaper/redPaper/";
    public static String RED_PACKET2 = "http://test.backend.example/redpaper/";
    public static String RED_PACKET3 = "http://10.168.1.169:16080/ehu-redPaper/redPaper/";
    public static String RED_PACKET4 = "http://172.23.0.233:8081/yihupay/eh/";
    public static String RED_PACKET5 = "http://203.0.113.1:8080/yihupay/eh/";
    public static String RED_PACKET6 = "https://rp.backend.example:443/ehu-redPaper/redPaper/";
    public  static String RED_PACKET7 = "https://rp.backend.example:443/ehu-redPaper/redPaper/";

    public static String RED_PACKET_HTTP1 = "http://rp.backend.example/ehu-redPaper/redPaper/";

    /**
     * Returns the current value of ENDPOINT1; the other main variants are reachable only by
     * reading their fields directly.
     */
    public static String getENDPOINT(){
        return ENDPOINT1;
    }
    /**
     * Returns the current value of PAYDPOINT1 in the same way as getENDPOINT.
     */
    public static String getPAYDPOINT(){
        return PAYDPOINT1;
    }

    public static boolean isFormalServer() {
        // The comparison is by string value: the result is true when the active endpoint text
        // equals variant 1, 6 or 7, even if that text was reassigned.
        if(getENDPOINT().equals(ENDPOINT1) || getENDPOINT().equals(ENDPOINT6) || getENDPOINT().equals(ENDPOINT7)) {

            return true;
        } else {

            return false;
        }
    }
}
