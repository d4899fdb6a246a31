/*
 * Checks the module's card-reader calls. Each test writes the lines the reader should report,
 * calls the module, and compares the exact strings it returns. Replies start with SUCCESS:, ERROR:
 * or a status word, and several contain NUL characters that cut strips before comparing. The file
 * is deleted after each test, so a test that writes none sees no reader. Every test starts with ID
 * card port 5.
 */
package com.zaltedor.sst.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.midano.mobile.ndjy.NdjyActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The reader is the sdepend stand-in, described by the file SDEPEND_READER names (README).
@RunWith(RobolectricTestRunner.class)
public class TimodulesstdriverModuleTest {
    /**
     * The path is read once, when the class loads. An unset variable makes Paths.get throw, so no
     * test runs.
     */
    private static final Path READER = Paths.get(System.getenv("SDEPEND_READER"));

    private TimodulesstdriverModule module;

    @Before
    public void startApp() {
        Robolectric.buildActivity(NdjyActivity.class).setup();
        module = new TimodulesstdriverModule();
        module.setIDCardPort(5);
    }

    @After
    public void unplugReader() throws Exception {
        Files.deleteIfExists(READER);
    }

    private static void reader(String... lines) throws Exception {
        // Each call replaces the whole file, so lines from an earlier call don't carry over. Lines
        // are joined with newlines and written as UTF-8, which keeps the Chinese values intact.
        Files.write(READER, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Removes the NUL characters some replies contain, so they compare as plain text.
     */
    private static String cut(String value) {
        return value.replace("\0", "");
    }

    @Test
    public void withoutAReaderThePortDoesNotOpen() {
        // With no file, the status and memory-card calls report that the port can't be opened,
        // whereas readSICard reports the reader as not connected.
        assertEquals("ERROR:can not open port.", module.getVCStatus());
        assertEquals("ERROR:can not open port.", module.getSLE4442Info());
        assertEquals("ERROR:读卡器未连接", cut(module.readSICard()));
    }

    @Test
    public void readerQueries() throws Exception {
        reader("version=VC1.0.3", "extern=12AB3456", "serial=SN2015", "param=COM1,9600", "password=246810");
        assertEquals("status_nocard", module.getVCStatus());
        assertEquals("SUCCESS:VC1.0.3", cut(module.getVCAppVersion()));
        // The extern value 12AB3456 comes back as comma-separated byte pairs, with the second pair
        // in lower case after a space.
        assertEquals("SUCCESS:12, ab,34,56", module.getVCExtern());
        assertEquals("SUCCESS", module.beep());
        assertEquals("SUCCESS:len=8  卡座无卡#文件未找到#", cut(module.getVCErrorMessage()));
        assertEquals("SUCCESS:serial_len=6;serial=SN2015;", module.getDeviceSerial());
        assertEquals("SUCCESS:COM1,9600", cut(module.getDeviceParam()));
        assertEquals("SUCCESS:PWD=246810", cut(module.getPassword()));

        // status=1 makes the reader not ready and makes getPassword time out. The same card with
        // no status line is ready.
        reader("card=cpu", "status=1");
        assertEquals("status_notready", module.getVCStatus());
        assertEquals("ERROR:GetPassword Err密码键盘输入超时", cut(module.getPassword()));
        reader("card=cpu");
        assertEquals("status_ready", module.getVCStatus());
    }

    @Test
    public void memoryCardsCheckThePasswordAndReadTheirBytes() throws Exception {
        reader("card=sle4442", "sle4442.data=A2131091FF", "sle4442.errcnt=2");
        // Only the first 4 bytes of the data are shown, so A2131091FF gives A2131091. The errcnt
        // line comes through as ErrCnt.
        assertEquals("SUCCESS:SLE4442First 4 Bytes is : A2131091 , ErrCnt=2", module.getSLE4442Info());
        // Asking for SLE4428 while an SLE4442 card is in reports no card.
        assertEquals("ERROR:CheckPwd Err卡座无卡", cut(module.getSLE4428Info()));

        reader("card=sle4428", "sle4428.data=0102030405");
        // Without an errcnt line, the SLE4428 reply shows ErrCnt=8.
        assertEquals("SUCCESS:SLE4428First 4 Bytes is : 01020304 , ErrCnt=8", module.getSLE4428Info());

        // With sle4442.password set to 123456, the password check fails.
        reader("card=sle4442", "sle4442.password=123456");
        assertEquals("ERROR:CheckPwd Err密码校验错误", cut(module.getSLE4442Info()));
    }

    @Test
    public void cpuCardResetsAndAnswersTwoFreshChallenges() throws Exception {
        reader("card=cpu", "cpu.atr=3B6D000080318065B0");
        // The reset bytes are echoed with their length (18 hex digits give 9), followed by two
        // 8-byte challenges, each followed by 900000. The two challenges must differ.
        Matcher m = Pattern.compile("SUCCESS:reset_len=9;reset=3B6D000080318065B0;"
                + "random1=([0-9A-F]{16})900000;random2=([0-9A-F]{16})900000").matcher(module.getCPUInfo());
        assertTrue(m.matches());
        assertNotEquals(m.group(1), m.group(2));

        reader("card=mag");
        // A magnetic card in the slot makes the CPU power-on fail with the no-card text.
        assertEquals("ERROR:PowerOn Err卡座无卡", cut(module.getCPUInfo()));
    }

    @Test
    public void magneticCardTracksAndAMissingOne() throws Exception {
        reader("card=mag", "mag.t1=B6222020200112233^ZHANG/SAN", "mag.t2=6222020200112233=4912");
        String all = cut(module.getMagCardAll());
        // Each track appears as its length in parentheses and then its data, with tracks separated
        // by CRLF. The 27-character t1 and the 21-character t2 give (27) and (21), and the absent
        // t3 reports no data.
        assertEquals("SUCCESS:t1=(27)B6222020200112233^ZHANG/SAN\r\nt2=(21)6222020200112233=4912\r\nt3=磁道无数据", all);
        // getMagCardInfo gives the same text without track 1.
        assertEquals("SUCCESS:t2=(21)6222020200112233=4912\r\nt3=磁道无数据", cut(module.getMagCardInfo()));
    }

    @Test
    public void socialInsuranceCardAndItsReadError() throws Exception {
        reader("si.dqbh=110000", "si.cardno=A12345678", "si.sfzhao=110101199001010000", "si.xming=张三",
                "si.xbie=1", "si.mzu=01", "si.csrq=19900101");
        // Keys come back as xming0, xbie00, mzu000 and csrq00, each six characters long, and the
        // values come back as written.
        assertEquals("SUCCESS:cardno=A12345678;sfzhao=110101199001010000;xming0=张三;xbie00=1;mzu000=01;csrq00=19900101;",
                cut(module.readSICard()));

        reader("si.error=卡片已挂失");
        // An si.error line turns the whole reply into ERROR: followed by its text.
        assertEquals("ERROR:卡片已挂失", cut(module.readSICard()));
    }

    @Test
    public void idCardOverTheSerialReader() throws Exception {
        reader("id.port=/dev/ttyS5", "id.name=张三", "id.sex=1", "id.nation=01", "id.birth=19900101",
                "id.address=北京市东城区东华门街道1号", "id.number=110101199001010000", "id.issuer=北京市公安局东城分局");
        // The name, address and issuer fields are trimmed before comparing; the other fields must
        // match exactly.
        String[] fields = module.readIDCard().split(";");
        assertEquals("SUCCESS:姓名:张三", fields[0].trim());
        // Codes become text: sex 1 becomes 男 and nation 01 becomes 汉.
        assertEquals("性别:男", fields[1]);
        assertEquals("民族:汉", fields[2]);
        assertEquals("出生日期:19900101", fields[3]);
        assertEquals("地址:北京市东城区东华门街道1号", fields[4].trim());
        assertEquals("身份证:110101199001010000", fields[5]);
        assertEquals("签发机关:北京市公安局东城分局", fields[6].trim());

        // The file names only /dev/ttyS5, so port 2 fails to open. The message names the port as
        // COM plus one, so 2 appears as COM3 and 5 as COM6.
        module.setIDCardPort(2);
        assertEquals("ERROR:COM3RS232 open fail", module.readIDCard());

        module.setIDCardPort(5);
        reader("id.port=/dev/ttyS5");
        // When the port is present but has no identity fields, opening works and finding the card
        // fails.
        assertEquals("ERROR:COM6find card fail(SW1=0,SW2=0,SW3=80)", module.readIDCard());
    }
}
