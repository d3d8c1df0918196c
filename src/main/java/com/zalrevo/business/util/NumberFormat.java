package com.zalrevo.business.util;

public class NumberFormat {

    static String[] units = {"", "十", "百", "千", "万", "十", "百", "千", "亿",
            "十", "百", "千", "万"};
    static char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * A negative num throws NumberFormatException, since '-' is parsed as a digit. A run of zeros
     * is read as one 零 before the next non-zero digit, so 1005 gives "一千零五" and 10 "一十".
     * 万 and 亿 close their group of four digits, so 1000500 gives "一百万零五百".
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
                if (len == 1 || (i < len - 1 && '0' != val[i + 1] && (len - 1 - i) % 4 != 0)) {
                    sb.append(numArray[n]);
                }
                if ((len - 1 - i) % 4 == 0 && Integer.parseInt(String.valueOf(val, 0, i + 1)) % 10000 != 0) {
                    sb.append(unit);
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
        return formatInteger(intPart) + "." + formatFractionalPart(decPartStr);
    }

    public static String formatFractionalPart(String num) {
        char[] val = num.toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");
            sb.append(numArray[n]);
        }
        return sb.toString();
    }

}
