/*
 * Pins MyUtil on fixed inputs: card number conversion, name and card masking, error message
 * cutting, reversible encoding and the GBK to ISO-8859-1 round trip.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MyUtilTest {

    @Test
    public void cardNumbersBecomeNineCharactersWithACheckDigit() {
        assertEquals("D34567894", MyUtil.Card12to9XM("123456789"));
        // Surrounding spaces are trimmed before the 12-character number is converted. A
        // nine-character value starting with a letter comes back unchanged, and too short or null
        // input gives an empty string.
        assertEquals("D0000003X", MyUtil.Card12to9XM(" 100000000003 "));
        assertEquals("a12345678", MyUtil.Card12to9XM("a12345678"));
        assertEquals("", MyUtil.Card12to9XM("12345"));
        assertEquals("", MyUtil.Card12to9XM(null));
    }

    @Test
    public void namesAndCardsAreMasked() {
        assertEquals("张*丰", MyUtil.dealName("张三丰"));
        assertEquals("", MyUtil.dealName(""));
        // Here the first six and last four of the 19 digits stay, with six asterisks between them.
        assertEquals("622202******0123", MyUtil.dealCard("6222021234567890123"));
        assertEquals("", MyUtil.dealCard("622202"));
    }

    @Test
    public void middlewareErrorsAreCutToTheirMessage() {
        assertEquals("个人编号不存在 ", MyUtil.dealErrMessage("错误: 锟斤拷锟斤拷AppException锟斤拷锟斤拷!|"
                + "ORA-20001: start.oct.base.OCTException: 个人编号不存在 at com.start.oct.trans.OCTSimisTrans.call"));
        assertEquals("余额不足", MyUtil.dealBankErrMessage("ORA-20002: start.oct.base.OCTException: 余额不足"
                + "at com.start.oct.face.OCTOracleCall.run"));
    }

    @Test
    public void encodedAndCharsetConvertedStringsComeBack() throws Exception {
        String encoded = MyUtil.EncodeString("0123456789");
        assertNotEquals("0123456789", encoded);
        assertEquals("0123456789", MyUtil.DecodeString(encoded));
        String latin = MyUtil.gbk2ISO88591("张三");
        // Each of the two characters becomes two ISO-8859-1 characters, one per GBK byte.
        assertEquals(4, latin.length());
        assertEquals("张三", MyUtil.ISO885912gbk(latin));
    }
}
