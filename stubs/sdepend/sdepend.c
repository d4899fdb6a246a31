/*
 * Stand-in for the card reader vendor's driver library "sdepend" (a device driver that can't be had
 * here): a plain simulated reader. What the reader holds is described in a text file of key=value
 * lines, named by the environment variable SDEPEND_READER and read again on every call; no file
 * means no reader. The keys are listed in the README.
 */
#include <jni.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NO_CARD  (-2800) /* 0xF510 */
#define ERR_PASSWORD (-2801)
#define ERR_NO_TRACK (-2802)
#define ERR_NO_INPUT (-2803)

#define USB(name) Java_com_taltarel_sdepend_usbport_##name
#define SERIAL(name) Java_com_taltarel_sdepend_serialport_##name

/* The value of key in the reader file, or NULL; valid until the next call. */
static const char *get(const char *key)
{
    static char value[1024];
    char line[1024];
    const char *path = getenv("SDEPEND_READER");
    FILE *f = path ? fopen(path, "r") : NULL;
    size_t klen = strlen(key);
    const char *found = NULL;
    if (!f)
        return NULL;
    while (!found && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, key, klen) == 0 && line[klen] == '=')
            found = strcpy(value, line + klen + 1);
    }
    fclose(f);
    return found;
}

static int reader_present(void)
{
    const char *path = getenv("SDEPEND_READER");
    FILE *f = path ? fopen(path, "r") : NULL;
    if (f)
        fclose(f);
    return f != NULL;
}

static int is_card(const char *type)
{
    const char *card = get("card");
    return card && strcmp(card, type) == 0;
}

static int status(void)
{
    const char *s = get("status");
    return s ? atoi(s) : (get("card") ? 2 : 0);
}

static int unhex(const char *hex, unsigned char *out, int max)
{
    int n = 0;
    unsigned int byte;
    while (hex && n < max && sscanf(hex + 2 * n, "%2x", &byte) == 1)
        out[n++] = (unsigned char) byte;
    return n;
}

/* Converts UTF-8 text to the encoding "to"; returns the length written. */
static int conv(const char *to, const char *text, char *out, size_t size)
{
    iconv_t cd = iconv_open(to, "UTF-8");
    char *in = (char *) text, *o = out;
    size_t inleft = strlen(text), outleft = size;
    iconv(cd, &in, &inleft, &o, &outleft);
    iconv_close(cd);
    return (int) (size - outleft);
}

static void put(JNIEnv *env, jbyteArray array, const void *data, int len)
{
    jsize max = (*env)->GetArrayLength(env, array);
    (*env)->SetByteArrayRegion(env, array, 0, len < max ? len : max, (const jbyte *) data);
}

static void put_text(JNIEnv *env, jbyteArray array, const char *text)
{
    put(env, array, text ? text : "", text ? (int) strlen(text) : 0);
}

/* Puts text GBK-encoded into array; returns its length. */
static int put_gbk(JNIEnv *env, jbyteArray array, const char *text)
{
    char gbk[512];
    int n = conv("GBK", text, gbk, sizeof gbk);
    put(env, array, gbk, n);
    return n;
}

static void put_long(JNIEnv *env, jlongArray array, jlong value)
{
    (*env)->SetLongArrayRegion(env, array, 0, 1, &value);
}

JNIEXPORT jint JNICALL USB(VC_1InitComm)(JNIEnv *env, jobject self, jint port, jint baud)
{
    return reader_present() ? 1 : 0;
}

JNIEXPORT void JNICALL USB(VC_1ExitComm)(JNIEnv *env, jobject self, jlong dev)
{
}

JNIEXPORT jshort JNICALL USB(VC_1Status)(JNIEnv *env, jobject self, jlong dev, jint slot)
{
    return (jshort) status();
}

JNIEXPORT jshort JNICALL USB(VC_1AppVersion)(JNIEnv *env, jobject self, jlong dev, jbyteArray version)
{
    put_text(env, version, get("version"));
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1Extern)(JNIEnv *env, jobject self, jlong dev, jint cmd, jbyteArray data)
{
    unsigned char bytes[256];
    put(env, data, bytes, unhex(get("extern"), bytes, sizeof bytes));
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1Beep)(JNIEnv *env, jobject self, jlong dev, jlong ms)
{
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1FormatErrorMessage)(JNIEnv *env, jobject self, jshort code, jlongArray len,
        jbyteArray msg)
{
    char text[64];
    switch (code) {
    case ERR_NO_CARD: strcpy(text, "卡座无卡"); break;
    case ERR_PASSWORD: strcpy(text, "密码校验错误"); break;
    case ERR_NO_TRACK: strcpy(text, "磁道无数据"); break;
    case ERR_NO_INPUT: strcpy(text, "密码键盘输入超时"); break;
    default: snprintf(text, sizeof text, "未知错误(%d)", code);
    }
    put_long(env, len, put_gbk(env, msg, text));
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1FormatCpuErrorMessage)(JNIEnv *env, jobject self, jint code, jlongArray len,
        jbyteArray msg)
{
    char text[64];
    switch (code) {
    case 0x9000: strcpy(text, "操作成功"); break;
    case 0x6A82: strcpy(text, "文件未找到"); break;
    case 0x6D00: strcpy(text, "指令不支持"); break;
    default: snprintf(text, sizeof text, "未知状态字%04X", code);
    }
    put_long(env, len, put_gbk(env, msg, text));
    return 0;
}

/* 0 when a card of "type" (sle4442, sle4428, cpu) is in and ready, else the no-card error. */
static jshort card_ready(const char *type)
{
    return is_card(type) && status() == 2 ? 0 : ERR_NO_CARD;
}

static jshort check_password(JNIEnv *env, const char *type, const char *fallback, jbyteArray given)
{
    char key[32];
    unsigned char want[8];
    jbyte got[8];
    jshort ret = card_ready(type);
    snprintf(key, sizeof key, "%s.password", type);
    int n = unhex(get(key) ? get(key) : fallback, want, sizeof want);
    if (ret != 0)
        return ret;
    if ((*env)->GetArrayLength(env, given) < n)
        return ERR_PASSWORD;
    (*env)->GetByteArrayRegion(env, given, 0, n, got);
    return memcmp(want, got, n) == 0 ? 0 : ERR_PASSWORD;
}

static jshort read_memory(JNIEnv *env, const char *type, jlong addr, jlong len, jbyteArray data)
{
    char key[32];
    unsigned char bytes[1024] = { 0 };
    jshort ret = card_ready(type);
    if (ret != 0)
        return ret;
    snprintf(key, sizeof key, "%s.data", type);
    unhex(get(key), bytes, sizeof bytes);
    if (addr < 0 || len < 0 || addr + len > (jlong) sizeof bytes)
        return ERR_NO_CARD;
    put(env, data, bytes + addr, (int) len);
    return 0;
}

static jshort error_count(JNIEnv *env, const char *type, int fallback, jlongArray count)
{
    char key[32];
    jshort ret = card_ready(type);
    if (ret != 0)
        return ret;
    snprintf(key, sizeof key, "%s.errcnt", type);
    put_long(env, count, get(key) ? atoi(get(key)) : fallback);
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1CheckPassword_1SLE4442)(JNIEnv *env, jobject self, jlong dev, jlong addr,
        jbyteArray pwd)
{
    return check_password(env, "sle4442", "FFFFFF", pwd);
}

JNIEXPORT jshort JNICALL USB(VC_1CheckPassword_1SLE4428)(JNIEnv *env, jobject self, jlong dev, jlong addr,
        jbyteArray pwd)
{
    return check_password(env, "sle4428", "FFFF", pwd);
}

JNIEXPORT jshort JNICALL USB(VC_1Read_1SLE4442)(JNIEnv *env, jobject self, jlong dev, jlong addr, jlong len,
        jbyteArray data)
{
    return read_memory(env, "sle4442", addr, len, data);
}

JNIEXPORT jshort JNICALL USB(VC_1Read_1SLE4428)(JNIEnv *env, jobject self, jlong dev, jlong addr, jlong len,
        jbyteArray data)
{
    return read_memory(env, "sle4428", addr, len, data);
}

JNIEXPORT jshort JNICALL USB(VC_1ErrorCount_1SLE4442)(JNIEnv *env, jobject self, jlong dev, jlongArray count)
{
    return error_count(env, "sle4442", 3, count);
}

JNIEXPORT jshort JNICALL USB(VC_1ErrorCount_1SLE4428)(JNIEnv *env, jobject self, jlong dev, jlongArray count)
{
    return error_count(env, "sle4428", 8, count);
}

JNIEXPORT jshort JNICALL USB(VC_1CPU_1PowerOn)(JNIEnv *env, jobject self, jlong dev, jint slot, jlongArray rlen,
        jbyteArray rdata)
{
    unsigned char atr[64];
    jshort ret = card_ready("cpu");
    if (ret != 0)
        return ret;
    int n = unhex(get("cpu.atr"), atr, sizeof atr);
    put(env, rdata, atr, n);
    put_long(env, rlen, n);
    return 0;
}

/* APDU exchange: GET CHALLENGE (00 84 00 00 Le) answers Le fresh random bytes and 90 00. */
JNIEXPORT jshort JNICALL USB(VC_1CPU_1Protocol)(JNIEnv *env, jobject self, jlong dev, jint slot, jlong slen,
        jbyteArray sdata, jbyteArray rdata)
{
    unsigned char apdu[5] = { 0 }, reply[260];
    int n = 0;
    jshort ret = card_ready("cpu");
    if (ret != 0)
        return ret;
    (*env)->GetByteArrayRegion(env, sdata, 0, slen < 5 ? (jsize) slen : 5, (jbyte *) apdu);
    if (apdu[0] == 0x00 && apdu[1] == 0x84) {
        FILE *r = fopen("/dev/urandom", "rb");
        n = (int) fread(reply, 1, apdu[4], r);
        fclose(r);
        reply[n++] = 0x90;
        reply[n++] = 0x00;
    } else {
        reply[n++] = 0x6D;
        reply[n++] = 0x00;
    }
    put(env, rdata, reply, n);
    return 0;
}

/* A track's data, or its error code as a negative length when the card has no such track. */
static void track(JNIEnv *env, const char *key, jbyteArray data, jshortArray len)
{
    const char *value = get(key);
    jshort n = value ? (jshort) strlen(value) : ERR_NO_TRACK;
    if (value)
        put_text(env, data, value);
    (*env)->SetShortArrayRegion(env, len, 0, 1, &n);
}

JNIEXPORT jshort JNICALL USB(VC_1ReadMagCardAll)(JNIEnv *env, jobject self, jlong dev, jint timeout,
        jbyteArray d1, jshortArray l1, jbyteArray d2, jshortArray l2, jbyteArray d3, jshortArray l3)
{
    if (!is_card("mag"))
        return ERR_NO_CARD;
    track(env, "mag.t1", d1, l1);
    track(env, "mag.t2", d2, l2);
    track(env, "mag.t3", d3, l3);
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1ReadMagCard)(JNIEnv *env, jobject self, jlong dev, jint timeout,
        jbyteArray d2, jshortArray l2, jbyteArray d3, jshortArray l3)
{
    if (!is_card("mag"))
        return ERR_NO_CARD;
    track(env, "mag.t2", d2, l2);
    track(env, "mag.t3", d3, l3);
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1GetPassword)(JNIEnv *env, jobject self, jlong dev, jint mode, jlongArray len,
        jbyteArray buf)
{
    const char *pwd = get("password");
    if (!pwd)
        return ERR_NO_INPUT;
    put_long(env, len, (jlong) strlen(pwd));
    put_text(env, buf, pwd);
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1GetDeviceSerial)(JNIEnv *env, jobject self, jlong dev, jbyteArray buf)
{
    char serial[128] = "";
    const char *value = get("serial");
    if (value)
        snprintf(serial + 1, sizeof serial - 1, "%s", value);
    serial[0] = (char) strlen(serial + 1);
    put(env, buf, serial, serial[0] + 1);
    return 0;
}

JNIEXPORT jshort JNICALL USB(VC_1GetDeviceParam)(JNIEnv *env, jobject self, jlong dev, jint id, jbyteArray buf)
{
    put_text(env, buf, get("param"));
    return 0;
}

/* Social-insurance card: the fields, the name in GBK, or false and a GBK error text. */
JNIEXPORT jboolean JNICALL Java_com_taltarel_sdepend_jobext_ReadCard(JNIEnv *env, jobject self,
        jbyteArray dqbh00, jbyteArray cardno, jbyteArray sfzhao, jbyteArray xming0, jbyteArray xbie00,
        jbyteArray mzu000, jbyteArray csrq00, jbyteArray errmsg)
{
    const char *error = !reader_present() ? "读卡器未连接"
            : get("si.error") ? get("si.error") : !get("si.cardno") ? "未检测到社保卡" : NULL;
    if (error) {
        put_gbk(env, errmsg, error);
        return JNI_FALSE;
    }
    put_text(env, dqbh00, get("si.dqbh"));
    put_text(env, cardno, get("si.cardno"));
    put_text(env, sfzhao, get("si.sfzhao"));
    put_gbk(env, xming0, get("si.xming") ? get("si.xming") : "");
    put_text(env, xbie00, get("si.xbie"));
    put_text(env, mzu000, get("si.mzu"));
    put_text(env, csrq00, get("si.csrq"));
    return JNI_TRUE;
}

/* ID card reader on a serial port: frames AA AA AA 96 69, length (2 bytes), payload, xor check. */
static int port_open;
static unsigned char response[2048];
static int response_len, response_pos;

JNIEXPORT jint JNICALL SERIAL(serial_1init)(JNIEnv *env, jobject self)
{
    return 1;
}

JNIEXPORT jboolean JNICALL SERIAL(serial_1open)(JNIEnv *env, jobject self, jint ctx, jstring name)
{
    const char *port = (*env)->GetStringUTFChars(env, name, NULL);
    const char *want = get("id.port");
    port_open = want && strcmp(port, want) == 0;
    (*env)->ReleaseStringUTFChars(env, name, port);
    response_len = response_pos = 0;
    return port_open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL SERIAL(serial_1close)(JNIEnv *env, jobject self, jint ctx)
{
    port_open = 0;
}

JNIEXPORT void JNICALL SERIAL(serial_1deinit)(JNIEnv *env, jobject self, jint ctx) {}

JNIEXPORT void JNICALL SERIAL(serial_1setBaudRate)(JNIEnv *env, jobject self, jint ctx, jint v) {}
JNIEXPORT void JNICALL SERIAL(serial_1setDataBits)(JNIEnv *env, jobject self, jint ctx, jint v) {}
JNIEXPORT void JNICALL SERIAL(serial_1setParity)(JNIEnv *env, jobject self, jint ctx, jint v) {}
JNIEXPORT void JNICALL SERIAL(serial_1setStopBits)(JNIEnv *env, jobject self, jint ctx, jint v) {}
JNIEXPORT void JNICALL SERIAL(serial_1setFlowControl)(JNIEnv *env, jobject self, jint ctx, jint v) {}

/* A text field in UTF-16LE, padded with spaces to its width in bytes. */
static unsigned char *field(unsigned char *p, int width, const char *key)
{
    int n = conv("UTF-16LE", get(key) ? get(key) : "", (char *) p, width);
    for (; n + 1 < width; n += 2) {
        p[n] = ' ';
        p[n + 1] = 0;
    }
    return p + width;
}

JNIEXPORT jint JNICALL SERIAL(serial_1writeBlock)(JNIEnv *env, jobject self, jint ctx, jbyteArray data, jint len)
{
    unsigned char req[16] = { 0 }, *p = response + 7;
    int found = get("id.number") != NULL;
    if (!port_open)
        return -1;
    (*env)->GetByteArrayRegion(env, data, 0, len < 16 ? len : 16, (jbyte *) req);
    memcpy(response, "\xAA\xAA\xAA\x96\x69", 5);
    *p++ = 0;
    *p++ = 0;
    if (req[7] == 0x20 && req[8] == 0x01) {          /* find card */
        *p++ = found ? 0x9F : 0x80;
        if (found) {
            memset(p, 0, 4);
            p += 4;
        }
    } else if (req[7] == 0x20 && req[8] == 0x02) {   /* select card */
        *p++ = 0x90;
        memset(p, 0, 8);
        p += 8;
    } else if (req[7] == 0x30 && req[8] == 0x01 && found) { /* read text and photo */
        *p++ = 0x90;
        memcpy(p, "\x01\x00\x04\x00", 4);            /* 256 bytes of text, 1024 of photo */
        p += 4;
        memset(p, 0, 256 + 1024);
        p = field(p, 30, "id.name");
        p = field(p, 2, "id.sex");
        p = field(p, 4, "id.nation");
        p = field(p, 16, "id.birth");
        p = field(p, 70, "id.address");
        p = field(p, 36, "id.number");
        p = field(p, 30, "id.issuer");
        p = response + 7 + 3 + 4 + 256 + 1024;
    } else {
        *p++ = 0x41;
    }
    int length = (int) (p - (response + 7)) + 1;
    response[5] = (unsigned char) (length >> 8);
    response[6] = (unsigned char) length;
    unsigned char x = response[5] ^ response[6];
    for (unsigned char *q = response + 7; q < p; q++)
        x ^= *q;
    *p++ = x;
    response_len = (int) (p - response);
    response_pos = 0;
    return len;
}

JNIEXPORT jint JNICALL SERIAL(serial_1readBlock)(JNIEnv *env, jobject self, jint ctx, jbyteArray data, jint max)
{
    int n = response_len - response_pos;
    if (!port_open)
        return -1;
    if (n > max)
        n = max;
    put(env, data, response + response_pos, n);
    response_pos += n;
    return n;
}
