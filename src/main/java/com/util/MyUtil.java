/*
 * Static helpers for card numbers, display masking, null handling, charset reinterpretation,
 * error-message trimming and a reversible character shuffle. Card12to9XM uses HexToDec for its
 * weighted digits, dealErrMessage hands its trimmed text to dealBankErrMessage, and EncodeString
 * and DecodeString both build on replace. No method keeps state between calls.
 */
package com.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

public class MyUtil {

    /**
     * 将9位或12位卡号转换为以D开头、带校验位的9位卡号，首位为a-f的卡号不转换
     *
     * @param cardno
     * @return
     */
    public static String Card12to9XM(String cardno) {
        String cardno1;
        if (cardno == null) {
            cardno1 = "";
        } else {
            cardno1 = cardno.trim();
            // Only 9- or 12-character input after trimming is handled; any other length gives the
            // empty string.
            if (cardno1.length() != 9 && cardno1.length() != 12) {
                cardno1 = "";
            } else {
                String ls_first = cardno1.substring(0, 1);

                // A first character from a to f in either case leaves the trimmed number as it is;
                // any other first character gets the number rebuilt.
                if (ls_first.compareToIgnoreCase("a") < 0
                        || ls_first.compareToIgnoreCase("f") > 0) {
                    // D plus the last seven characters makes eight, one per weight in Wi; HexToDec
                    // gives D the value 13 and gives -1 for a character that is not a hex digit.
                    String new_cardno = "D"
                            + cardno1.substring(cardno1.length() - 7, cardno1
                            .length());
                    int li_sum = 0;
                    int[] Wi = {3, 7, 9, 10, 5, 8, 4, 2};
                    for (int i = 0; i < new_cardno.length(); i++) {
                        li_sum += HexToDec(new_cardno.substring(i, i + 1))
                                * Wi[i];
                    }
                    // Example: 123456789 becomes D3456789, sum 13*3+3*7+4*9+5*10+6*5+7*8+8*4+9*2 =
                    // 282, 282 % 11 = 7, check 11-7 = 4, result D34567894. Remainder 1 gives X and
                    // 0 gives 0, so the check is one character.
                    int C9 = li_sum % 11;
                    if (C9 == 1) {
                        new_cardno += "X";
                    } else if (C9 == 0) {
                        new_cardno += "0";
                    } else {
                        new_cardno += String.valueOf(11 - C9);
                    }
                    cardno1 = new_cardno;
                }
            }
        }
        return cardno1;
    }

    /**
     * Meant for one character: 0 to 9 give their value, a to f in either case give 10 to 15 from
     * their distance to a (c gives 2+10 = 12), anything else gives -1.
     */
    public static int HexToDec(String hex) {
        if ((hex.compareToIgnoreCase("0") >= 0 && hex
                .compareToIgnoreCase("9") <= 0)
                || (hex.compareToIgnoreCase("a") >= 0 && hex
                .compareToIgnoreCase("f") <= 0))

            if ((hex.compareToIgnoreCase("0") >= 0 && hex
                    .compareToIgnoreCase("9") <= 0))
                return Integer.parseInt(hex);
            else
                return hex.compareToIgnoreCase("a") + 10;
        else
            return -1;
    }

    /**
     * 将空值转换成空字符串，并将字符串前、后空格去掉
     *
     * @param obj
     * @return
     */
    public static String Null2BlankAndTrim(Object obj) {

        if (obj == null) {
            return "";
        } else if (!"".equals(obj.toString())) {
            return obj.toString().trim();
        } else {
            return "";
        }

    }

    /**
     * 将字符串从ISO8859-1格式转换成gbk格式
     *
     * @param str
     * @return
     */
    public static String ISO885912gbk(String str)
            throws UnsupportedEncodingException {
        String temp;
        if (str == null) {
            temp = "";
        } else {
            // Each char becomes one byte (chars above 255 become ?), and those bytes are decoded
            // as GBK, restoring text whose GBK bytes were read as ISO-8859-1.
            temp = new String(str.getBytes("ISO-8859-1"), "gbk");
            if (!"".equals(temp)) {
                temp = temp.trim();
            }
        }
        return temp;
    }

    /**
     * 将字符串从gbk格式转换成ISO8859-1格式
     *
     * @param str
     * @return
     */
    public static String gbk2ISO88591(String str)
            throws UnsupportedEncodingException {

        if (str == null) {
            return "";
        } else {
            // Each GBK byte becomes one char, so the result's length equals the GBK byte count and
            // it is not trimmed.
            return new String(str.getBytes("gbk"), "ISO-8859-1");
        }

    }

    /**
     * 如果从数据库的取BigDecimal类型数据为空，则在使用前转换为0值
     *
     * @param decimal
     * @return
     */
    public static BigDecimal Null2BigDecimal(BigDecimal decimal) {

        if (decimal == null) {
            return new BigDecimal(0);
        } else {
            return decimal;
        }

    }

    /**
     * 处理姓名
     *
     * @param obj
     * @return
     */
    public static String dealName(String obj) {
        if (obj == null || "".equals(obj)) {
            return "";
        } else {
            // Keeps the first character, inserts *, drops the second: ABC gives A*C, and AB or A
            // gives A*.
            return (obj.substring(0, 1) + "*" + obj.substring(Math.min(2, obj.length()),obj.length())).trim();
        }
    }

    /**
     * 处理卡号
     *
     * @param cardno
     * @return
     */
    public static String dealCard(String cardno) {
        // Under 10 characters gives the empty string; otherwise six leading and four trailing
        // characters stay, so 6222021234567890 becomes 622202******7890.
        if (cardno != null && !"".equals(cardno) && cardno.length() >= 10) {
            return cardno.substring(0, 6) + "******"
                    + cardno.substring(cardno.length() - 4, cardno.length());
        } else {
            return "";
        }
    }

    /**
     * 过滤 NULL
     *
     * @param strSource
     * @return
     */
    public static String stringToString(String strSource) {
        if (strSource == null) {
            return "";
        } else {
            return strSource;
        }

    }

    /**
     * 过滤异常信息（社保的错误信息）
     *
     * @param err
     * @return
     */
    public static String dealErrMessage(String err) {
        // 错误信息的起始标记
        String ERR_TYPE_APP = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7AppException\u951f\u65a4\u62f7\u951f\u65a4\u62f7!|";
        String ERR_TYPE_ERR = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7!|";
        // 用于捕获一般性的未知信息
        String ERR_TYPE_YBERR = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7: | \u672a\u77e5\u951f\u65a4\u62f7\u951f\u65a4\u62f7 | ";
        // err must not be null. The three markers are handled in this order, each keeping only the
        // text after its first occurrence; an absent marker leaves err unchanged.
        int ERR_TYPE_APP_LEN = ERR_TYPE_APP.length();
        int ERR_TYPE_ERR_LEN = ERR_TYPE_ERR.length();
        int ERR_TYPE_YBERR_LEN = ERR_TYPE_YBERR.length();

        // ~处理TYPE_APP级别错误
        int i = err.indexOf(ERR_TYPE_APP);
        if (i >= 0) {
            err = err.substring(i + ERR_TYPE_APP_LEN, err.length());
        }

        // ~处理TYPE_YBERR级别错误
        i = err.indexOf(ERR_TYPE_YBERR);
        if (i >= 0) {
            err = err.substring(i + ERR_TYPE_YBERR_LEN, err.length());
        }

        // ~处理TYPE_ERR级别错误
        i = err.indexOf(ERR_TYPE_ERR);
        if (i >= 0) {
            err = err.substring(i + ERR_TYPE_ERR_LEN, err.length());
        }
        return dealBankErrMessage(err);

    }

    /**
     * 过滤异常信息（金融返回的错误信息）
     *
     * @param err
     * @return
     */
    public static String dealBankErrMessage(String err) {
        // 错误信息的起始标记
        String ERR_TYPE_BEGIIN = "start.oct.base.OCTException";
        // 错误信息结束标记
        String ERR_TYPE_END1 = "at com.start.oct.trans.OCTSimisTrans";
        String ERR_TYPE_END2 = "at com.start.oct.face.OCTOracleCall";
        int ERR_TYPE_BEGIIN_LEN = ERR_TYPE_BEGIIN.length();
        // ~截掉起始标记及其之前的内容
        int i = err.indexOf(ERR_TYPE_BEGIIN);
        // The start marker is cut only when found after position 0, and the extra 2 also drops the
        // two characters following it.
        if (i > 0) {
            err = err.substring(i + ERR_TYPE_BEGIIN_LEN + 2, err.length());
        }
        // Text from either end marker onward is dropped, again only when the marker is past
        // position 0.
        i = err.indexOf(ERR_TYPE_END1);
        if (i > 0) {
            err = err.substring(0, i);
        }
        i = err.indexOf(ERR_TYPE_END2);
        if (i > 0) {
            err = err.substring(0, i);
        }

        return err;

    }


    public static void main(String[] args) throws SQLException {
    }

    /**
     * 功能： 将字符串指定位置的字符替换成另一个字符
     *
     * @param str     被操作的字符串
     * @param n       被操作字符串位置
     * @param newChar 新字符
     * @return String
     */
    public static String replace(String str, int n, char newChar) {
        String s1;
        String s2;
        // An empty string or an index at or past the end returns str unchanged; a negative index
        // acts as 0. replace("abcd", 1, 'x') gives axcd.
        if (n >= str.length() || str.length() == 0) {
            ;
        } else {
            if (n <= 0) {
                s1 = "";
                s2 = str.substring(1, str.length());
            } else if (n == str.length() - 1) {
                s1 = str.substring(0, n);
                s2 = "";
            } else {
                s1 = str.substring(0, n);
                s2 = str.substring(n + 1, str.length());
            }
            str = s1 + newChar + s2;
        }
        return str;

    }

    /**
     * Swaps mirrored positions i and len-1-i in two passes: odd i when the length is at least 4,
     * then i divisible by 3 when it is at least 6. abcdef: first pass swaps 1 and 4 giving aecdbf,
     * second swaps 0 and 5 giving fecdba; strings under 4 characters come back unchanged.
     */
    public static String EncodeString(String strContent) {
        int nbegin;// 开始位置
        int nend;// 结束位置
        int len = strContent.length();// 长度
        char cbegin;
        char cend;
        if (len > 0) {
            for (int i = 0; i < (len / 2); i++) {
                if (i % 2 != 0 && len >= 4) {
                    nbegin = i;
                    nend = len - i - 1;

                    cbegin = strContent.charAt(nbegin);
                    cend = strContent.charAt(nend);

                    strContent = replace(strContent, nbegin, cend);
                    strContent = replace(strContent, nend, cbegin);

                }
            }

            for (int i = 0; i < (len / 2); i++) {
                if (i % 3 == 0 && len >= 6) {
                    nbegin = i;
                    nend = len - i - 1;

                    cbegin = strContent.charAt(nbegin);
                    cend = strContent.charAt(nend);

                    strContent = replace(strContent, nbegin, cend);
                    strContent = replace(strContent, nend, cbegin);

                }
            }

        }
        return strContent;
    }

    /**
     * Runs EncodeString's two passes in reverse order; each pass undoes itself, so fecdba goes
     * back through aecdbf to abcdef.
     */
    public static String DecodeString(String strContent) {
        int nbegin;// 开始位置
        int nend;// 结束位置
        int len = strContent.length();// 长度
        char cbegin;
        char cend;
        if (len > 0) {
            for (int i = 0; i < (len / 2); i++) {
                if (i % 3 == 0 && len >= 6) {
                    nbegin = i;
                    nend = len - i - 1;

                    cbegin = strContent.charAt(nbegin);
                    cend = strContent.charAt(nend);

                    strContent = MyUtil.replace(strContent, i, cend);
                    strContent = MyUtil.replace(strContent, len - i - 1, cbegin);

                }
            }
            for (int i = 0; i < (len / 2); i++) {
                if (i % 2 != 0 && len >= 4) {
                    nbegin = i;
                    nend = len - i - 1;

                    cbegin = strContent.charAt(nbegin);
                    cend = strContent.charAt(nend);

                    strContent = replace(strContent, nbegin, cend);
                    strContent = replace(strContent, nend, cbegin);

                }
            }

        }
        return strContent;
    }

}
