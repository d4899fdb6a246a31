/*
 * Runs an app self-update in three stages: it fetches a version-check response over HTTP,
 * downloads a package file to disk, and installs it either through the system installer screen or
 * silently through a root shell. Network and shell work runs on new background threads. The check
 * and download threads post messages to a Handler, which calls the matching CheckAdapter or
 * DownloadAdapter method. InstallAdapter is called straight from the install thread. The adapters
 * are kept in fields, so a later check, update or download call replaces the listener of an
 * earlier one, and a single isCanceled flag serves both the check and the download paths.
 */
package com.fenbetor.midano.util.ota;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 升级管理类
 */
public class OTAManager {
    private static final String TAG = OTAManager.class.getName();
    /**
     * Codes carried in Message.what from the worker threads to mHandler; each one maps to a single
     * case in handleMessage.
     */
    private static final int MSG_OBTAIN_LAST_VERSION = 0x1;
    private static final int MSG_CHECK_SUCCESS = 0x2;
    private static final int MSG_CHECK_ERROR = 0x3;
    private static final int MSG_DOWNLOAD_START = 0x5;
    private static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 0x6;
    private static final int MSG_DOWNLOAD_COMPLETED = 0x7;
    private static final int MSG_DOWNLOAD_ERROR = 0x8;
    private static final int MSG_DOWNLOAD_CANCELED = 0x9;

    private CheckAdapter mCheckAdapter;
    private DownloadAdapter mDownloadAdapter;
    private String updateCheckURL;
    /**
     * cancelCheck and cancelDownload set this flag, and check and download clear it. Because the
     * check and download paths share one field, cancelling a check also stops a running download,
     * and the reverse.
     */
    private boolean isCanceled;

    /**
     * Read chunk size for both the check loop and the download loop: 0x200 is 512 bytes.
     */
    private static final int BUFFER_SIZE = 0x200;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that constructs
     * OTAManager. Every check and download callback therefore runs on that thread, which must have
     * a Looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_OBTAIN_LAST_VERSION :
                    // Routing the request through the handler lets check() return at once; the
                    // request itself then starts on a new thread.
                    obtainLastVersion(updateCheckURL);
                    break;
                case MSG_CHECK_SUCCESS :
                    // A result that arrives after cancelCheck is dropped, so none of onNewVersion,
                    // onOldVersion or onCheckError fires.
                    if (!isCanceled) {
                        Bundle bundle = message.getData();
                        String response = bundle.getString("response");
                        // The adapter decides from the raw response body whether it names a newer
                        // version; OTAManager does not parse the response.
                        if (mCheckAdapter.isNewVersion(response)) {
                            mCheckAdapter.onNewVersion();
                        } else {
                            mCheckAdapter.onOldVersion();
                        }
                    }
                    break;
                case MSG_CHECK_ERROR :
                    if (!isCanceled) {
                        mCheckAdapter.onCheckError();
                    }
                    break;
                case MSG_DOWNLOAD_START :
                    mDownloadAdapter.onDownloadStart();
                    break;
                case MSG_DOWNLOAD_UPDATE_PROGRESS :
                    // arg1 holds a whole percentage that is strictly higher than any value sent
                    // earlier in the same download.
                    mDownloadAdapter.onDownloadProgressUpdate(message.arg1);
                    break;
                case MSG_DOWNLOAD_COMPLETED :
                    mDownloadAdapter.onDownloadCompleted();
                    break;
                case MSG_DOWNLOAD_ERROR :
                    mDownloadAdapter.onDownloadError();
                    break;
                case MSG_DOWNLOAD_CANCELED :
                    mDownloadAdapter.onDownloadCanceled();
                    break;
                default :
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * Private, so instances come only from newInstance.
     */
    private OTAManager() {}

    /**
     * 获取OTAManager的一个实例对象
     * @return OTAManager的一个实例对象
     */
    public static OTAManager newInstance() {
        return new OTAManager();
    }

    /**
     * 检查是否需要升级
     *
     * @param checkAdapter     版本检查适配器
     * @param updateCheckURL 版本检查地址
     */
    public void check(CheckAdapter checkAdapter, String updateCheckURL) {
        // Replaces any earlier adapter and URL and clears a previous cancel before onCheckBefore
        // runs on the calling thread.
        mCheckAdapter = checkAdapter;
        this.updateCheckURL = updateCheckURL;
        isCanceled = false;
        checkAdapter.onCheckBefore();
        mHandler.sendEmptyMessage(MSG_OBTAIN_LAST_VERSION);
    }

    /**
     * 自己更新版本，进行下载操作
     * @param checkAdapter 版本检查适配器
     */
    public void update(CheckAdapter checkAdapter) {
        mCheckAdapter = checkAdapter;
        // Only hands control to the adapter's preparedDownload; nothing is fetched here.
        mCheckAdapter.preparedDownload();
    }

    /**
     * 获取最新版本的网络请求方法
     * @param updateCheckURL 网络请求地址
     */
    private void obtainLastVersion(final String updateCheckURL) {
        new Thread() {

            @Override
            public void run() {
                // The flag is tested once, before connecting. A cancel during the request does not
                // stop it; handleMessage filters the result instead.
                if (!isCanceled) {
                    InputStream is = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        URL url = new URL(updateCheckURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        is = conn.getInputStream();

                        baos = new ByteArrayOutputStream();
                        int len;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        // Reads the whole body into memory in 512-byte chunks until the end of the
                        // stream.
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }

                        Message msg = mHandler.obtainMessage(MSG_CHECK_SUCCESS);
                        Bundle bundle = new Bundle();
                        // toString() decodes the bytes with the platform default charset.
                        bundle.putString("response", baos.toString());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // Any failure, including a malformed URL or an HTTP error status that
                        // makes getInputStream throw, is reported only as MSG_CHECK_ERROR, with no
                        // detail.
                        mHandler.sendEmptyMessage(MSG_CHECK_ERROR);
                    } finally {
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 取消更新检查
     */
    public void cancelCheck() {
        isCanceled = true;
    }

    public void download(DownloadAdapter adapter, final String downloadUrl, final String savePath) {
        mDownloadAdapter = adapter;
        // Clears a cancel left over from an earlier check or download, so cancelDownload must come
        // after this call to have any effect.
        isCanceled = false;
        // onDownloadStart is posted rather than called, so it runs on the handler's thread after
        // download returns.
        mHandler.sendEmptyMessage(MSG_DOWNLOAD_START);

        new Thread() {

            @Override
            public void run() {

                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Returns -1 when the server sends no length.
                    int contentLength = conn.getContentLength();
                    is = conn.getInputStream();
                    // Data goes to savePath plus ".tmp", so a partial download keeps the temporary
                    // name. A leftover temporary file from an earlier attempt is deleted first.
                    File tmpFile = new File(savePath + ".tmp");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    fos = new FileOutputStream(tmpFile);

                    int len;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int total = 0;
                    int lastProgress = 0;
                    Message message;

                    // isCanceled is tested before each read, so a cancel takes effect within one
                    // 512-byte chunk. The bytes written so far stay in the temporary file.
                    while (!isCanceled && (len = is.read(buffer)) != -1) {
                        total += len;
                        fos.write(buffer, 0, len);
                        // Float division keeps small ratios from truncating to zero: with
                        // contentLength 2048 and total 512, 512 / 2048f * 100 gives 25. When
                        // contentLength is -1 the result is negative, so no progress message is
                        // ever sent.
                        int progress = (int) (total / (float) contentLength * 100);
                        // Only a strictly higher whole percentage is posted, so the handler gets
                        // at most one message per percent step instead of one per chunk.
                        if (lastProgress < progress) {
                            lastProgress = progress;
                            Log.d(TAG, "PROGRESS:" + progress);
                            message = mHandler.obtainMessage(MSG_DOWNLOAD_UPDATE_PROGRESS);
                            message.arg1 = progress;
                            mHandler.sendMessage(message);
                        }
                    }
                    // If a cancel is found after the loop, cancellation is reported and the
                    // temporary file stays in place. Otherwise the file is renamed to savePath
                    // before completion is posted.
                    if (isCanceled) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCELED);
                    } else {
                        tmpFile.renameTo(new File(savePath));
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message is attached as obj, but handleMessage ignores it and
                    // calls onDownloadError with no argument.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_ERROR, e.getMessage()));
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        isCanceled = true;
    }

    /**
     * Passes a file Uri to whatever activity handles the package MIME type; this runs on the
     * caller's thread.
     */
    public void install(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 以静默的方式安装APK
     * @param adapter 安装状态监听器
     * @param context 上下文
     * @param fileName 要安装的APK文件
     */
    public void installInSilence(final InstallAdapter adapter, final Context context, final String fileName) {
        // onInstallBefore runs on the caller's thread. The other InstallAdapter callbacks run on
        // the new worker thread, not on mHandler's thread.
        adapter.onInstallBefore();
        new Thread() {

            @Override
            public void run() {
                Process process = null;
                try {
                    File file = new File(fileName);
                    PackageManager pm = context.getPackageManager();
                    // Reads the archive's package name and signatures; the result is null when the
                    // file cannot be parsed as a package.
                    PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                    // 只安装与本应用签名相同的APK
                    PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                    // Arrays.equals requires the same signatures in the same order. A mismatch or
                    // an unreadable archive throws, and the catch turns that into onInstallError
                    // before any shell is started.
                    if (info == null || !Arrays.equals(info.signatures, self.signatures)) {
                        throw new SecurityException("APK not signed as this app: " + fileName);
                    }
                    // Commands are written to the stdin of a su shell, which runs them in order:
                    // make the file world-readable, reinstall over the existing app with -r, then
                    // optionally relaunch it.
                    process = Runtime.getRuntime().exec("su");
                    OutputStream os = process.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    String command = "chmod 644 " + file.getPath() + "\n";
                    dos.writeBytes(command);
                    command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + file.getPath() + "\n";
                    dos.writeBytes(command);

                    // The launch intent comes from the currently installed package. If there is no
                    // launcher activity, no start command is written.
                    Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                    ComponentName name = intent == null ? null : intent.getComponent();
                    if (name != null) {
                        command = ("LD_LIBRARY_PATH=/vendor/lib:/system/lib am start -n "
                                + name.flattenToString() + " \n");
                        dos.writeBytes(command);
                    }

                    // Closing the stream ends the shell's input, so the shell exits after its last
                    // command and waitFor can return.
                    dos.flush();
                    dos.close();
                    os.close();
                    int exitCode = process.waitFor();
                    // The shell's exit status is that of its last command, so when a relaunch
                    // command is written, the status reflects am start rather than pm install.
                    if (exitCode == 0) {
                        adapter.onInstallSuccess();
                    } else {
                        adapter.onInstallError();
                    }
                    Log.d(TAG, "process.waitFor():" + process.waitFor());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    adapter.onInstallError();
                } finally {
                    if (process != null) {
                        // Runs on every path that started a shell; after a failed signature check,
                        // process is still null and this step is skipped.
                        process.destroy();
                    }
                }

            }
        }.start();
    }

    /**
     * 检查执行的接口
     */
    public interface CheckAdapter {

        void onCheckBefore();

        void onCheckError();

        /**
         * Receives the raw body of the check response; returning true leads to onNewVersion and
         * false to onOldVersion.
         */
        boolean isNewVersion(String response);

        /**
         * Called only from update, never from the check flow.
         */
        void preparedDownload();

        void onNewVersion();

        void onOldVersion();
    }

    public interface DownloadAdapter {

        void onDownloadStart();

        /**
         * Each call within one download gets a higher percentage than the call before it.
         */
        void onDownloadProgressUpdate(int progress);

        void onDownloadCanceled();

        void onDownloadCompleted();

        void onDownloadError();
    }

    public interface InstallAdapter {

        void onInstallBefore();

        void onInstallError();

        /**
         * Called on the install thread when the su shell exits with status 0.
         */
        void onInstallSuccess();
    }
}
