/*
 * Compresses data for transfer and restores it in two formats: a Java object stream inside GZIP
 * (writeCompressObject and readCompressObject) and plain GBK text bytes inside GZIP (compress and
 * uncompress). Each method builds its own in-memory stream chain, so no state is shared beyond
 * HTTP_CHARSET. Bytes from writeCompressObject must be read back with readCompressObject, and
 * bytes from compress with uncompress, because only the first pair carries an object stream
 * header.
 */
package com.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    /**
     * Charset name used by the one-argument overloads and by compress to encode text; uncompress
     * decodes with the matching name GBK.
     */
    private final static String HTTP_CHARSET = "gbk";

    public static byte[] writeCompressObject(Object inData_) throws IOException {
        return writeCompressObject(inData_, HTTP_CHARSET);
    }

    public static byte[] writeCompressObject(Object inData_, String charset)
            throws IOException {
        ByteArrayOutputStream bytesOut = null;
        GZIPOutputStream gzout = null;
        ObjectOutputStream out = null;
        byte[] data_ = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            gzout = new GZIPOutputStream(bytesOut);
            // Serialized bytes pass through GZIP into the byte array; a non-Serializable object
            // makes writeObject throw an IOException, which is printed and rethrown.
            out = new ObjectOutputStream(gzout);

            out.writeObject(inData_);
            out.flush();

            // Closing the GZIP stream writes its trailer, so the array is taken only after these
            // closes; taken earlier it would be truncated.
            out.close();
            gzout.close();
            data_ = bytesOut.toByteArray();
            bytesOut.close();
        } catch (IOException e) {
            System.out.println(e);
            throw e;
        } finally {
            if (out != null)
                out.close();
            if (gzout != null)
                gzout.close();
            if (bytesOut != null)
                bytesOut.close();
        }

        return data_;
    }

    public static String readCompressObject(byte[] data_) throws IOException {
        return readCompressObject(data_, HTTP_CHARSET);
    }

    public static String readCompressObject(byte[] data_, String charset)
            throws IOException {
        ByteArrayInputStream byteIn = null;
        GZIPInputStream gzin = null;
        ObjectInputStream in = null;
        String object_ = null;
        try {
            byteIn = new ByteArrayInputStream(data_);
            // The GZIPInputStream constructor reads the header, so input that is not GZIP fails
            // here.
            gzin = new GZIPInputStream(byteIn);
            in = new ObjectInputStream(gzin) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unsupported class for deserialization");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy",
                            "Unsupported class for deserialization");
                }
            };

            // String.valueOf turns a null read from the stream into the text null.
            object_ = String.valueOf(in.readObject());

            byteIn.close();
            gzin.close();
            in.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            if (byteIn != null)
                byteIn.close();
            if (gzin != null)
                gzin.close();
            if (in != null)
                in.close();
        }

        return object_;
    }

    /**
     * The argument must be a String or the cast throws ClassCastException; its GBK bytes go into
     * GZIP with no object stream header, the form uncompress expects.
     */
    public static byte[] compress(Object inData_) throws IOException {
        String strToClient = (String) inData_;
        ByteArrayOutputStream byteout_gz = new ByteArrayOutputStream();
        GZIPOutputStream gzout = new GZIPOutputStream(byteout_gz);
        gzout
                .write(strToClient.getBytes(HTTP_CHARSET), 0, strToClient.getBytes(HTTP_CHARSET).length);
        gzout.flush();
        gzout.close();
        return (byteout_gz.toByteArray());
    }

    public static String uncompress(byte[] byteData) throws Exception {
        String result = "";
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(
                byteData.length);
        GZIPInputStream inStream = new GZIPInputStream(
                new ByteArrayInputStream(byteData));
        try {
            // upper limit for the decompressed data
            int BUFFER_LEN = 4000000;
            byte[] buf = new byte[BUFFER_LEN];
            int size;
            int total_size = 0;
            try {
                // The loop ends when read returns -1; once the running total would pass
                // BUFFER_LEN, reading stops, so at most 4000000 decompressed bytes are kept.
                while ((size = inStream.read(buf)) > 0) {
                    if ((total_size + size) > BUFFER_LEN) {
                        outStream.write(buf, 0, (BUFFER_LEN - total_size));
                        break;
                    }
                    outStream.write(buf, 0, size);
                    total_size += size;
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                // A decoding failure is only printed, leaving result as the empty string.
                result = new String(outStream.toByteArray(), 0, total_size,
                        "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (outStream != null)
                outStream.close();
            if (inStream != null)
                inStream.close();
        }

        return result;
    }

    /**
     * Round-trips a sample SOAP request through writeCompressObject and readCompressObject; the
     * compressed bytes are printed through the default charset only for display.
     */
    public static void main(String[] args) throws IOException {
        String data, t;
        byte[] i_;
        String o_;

        data = "<?xml version=\"1.0\" encoding=\"GBK\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<soap:Header><in:system xmlns:in=\"http://www.molss.gov.cn/\"><para usr=\"demo_user\"/><para pwd=\"YOUR_PASSWORD\"/><para disid=\"110000\"/><para funid=\"F09.02.01.04\"/><para signature=\"YOUR_SIGNATURE\"/></in:system></soap:Header>"
                + "<soap:Body><in:business xmlns:in=\"http://www.molss.gov.cn/\"></in:business></soap:Body></soap:Envelope>";
        System.out.println("requestxml:\n" + data + "\nlength="
                + data.length());
        i_ = GzipUtils.writeCompressObject(data);
        t = new String(i_);
        System.out.println("Compress requestxml:\n" + t + "\nlength="
                + t.length());
        o_ = GzipUtils.readCompressObject(i_);
        System.out.println("requestxml=\n" + o_);
    }

}
