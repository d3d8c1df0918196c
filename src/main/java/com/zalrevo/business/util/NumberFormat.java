package com.zalrevo.business.util;

public class NumberFormat {

    static String[] units = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿",
            "十亿", "百亿", "千亿", "万亿"};
    static char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * A negative num throws NumberFormatException, since '-' is parsed as a digit. A run of zeros
     * is read as one 零 before the next non-zero digit, so 1005 gives "一千零五" and 10 "一十".
     */
    public static String formatInteger(int num) {
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");

            boolean isZero = n == 0;
            // The unit index counts digits from the right: in 105 the 1 takes units[2], "百".
            String unit = units[(len - 1) - i];
            if (isZero) {
                if (len == 1 || (i < len - 1 && '0' != val[i + 1])) {
                    sb.append(numArray[n]);
                }
            } else {
                sb.append(numArray[n]);
                sb.append(unit);
            }
        }
        return sb.toString();
    }

    /**
     * Works only when String.valueOf prints no exponent; 3.14 gives "三.一四".
     */
    public static String formatDecimal(double num) {

        String val = String.valueOf(num);
        int index = val.indexOf(".");
        String intPartStr = val.substring(0, index);
        String decPartStr = val.substring(index + 1);
        int intPart = Integer.valueOf(intPartStr);
        int decPart = Integer.valueOf(decPartStr);
        return formatInteger(intPart) + "." + formatFractionalPart(decPart);
    }

    public static String formatFractionalPart(int num) {
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");
            sb.append(numArray[n]);
        }
        return sb.toString();
    }

}
