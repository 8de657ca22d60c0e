package com.renrato.app.util;

/**
 * Some worked lengths: a phone match is 11 digits, starting with 1 and then 3, 4, 5 or 8. A normal
 * plate is 7 characters and a WJ plate is 9. Patterns with {1,} reject empty input.
 */
public class RegularUtil {

    // 仅中文
    public final static String REGEX_CHINA = "^[\u4e00-\u9fa5]{1,}$";
    // 仅中文
    public final static String REGEX_NAME = "^[\u4e00-\u9fa5]{1,}$";
    // 中文和英文
    public final static String REGEX_CHINA_ENGLISH = "^[a-zA-Z\u4e00-\u9fa5]{1,}$";

    // 中文、英文、数字及空白字符，至少6位
    public final static String REGEX_CHINA_ENGLISH_NUM = "^[\u4e00-\u9fa5a-zA-Z0-9\\s]{6,}$";

    // 仅英文
    public final static String REGEX_ENGLISH = "^[a-zA-Z]{1,}$";

    // 英文和数字
    public final static String REGEX_ENGLISH_NUM = "^[a-zA-Z0-9]{1,}$";


    // 普通车牌
    public final static String REGEX_CARID = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
    // WJ车牌
    public final static String REGEX_CARID_WJ = "^[Ww]{1}[Jj]{1}[a-zA-Z0-9]{7}$";

    // 车架号
    public final static String REGEX_CHEJIAHAO = "^[a-zA-Z0-9]{1,50}$";

    // 发动机号（不含中文）
    public final static String REGEX_FADONGJIHAO = "^[^\u4e00-\u9fa5]{1,}$";

    // 发动机号
    public final static String FADONGJIHAO =  "^[a-zA-Z0-9]{1,}$";

    // 身份证号
    public final static String REGEX_PEOPLEID = "^\\d{15}|\\d{17}(\\d|X){1}$";

    // 电话号码
    public final static String REGEX_PHONE = "^[1][3458][0-9]{9}$";

    // 邮箱
    public final static String REGEX_EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    //数字
    public final static String REGEX_NUM = "^[0-9]{1,}$";
}
