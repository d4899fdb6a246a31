/*
 * Checks for, downloads and installs application updates through an OTAManager, with one of three
 * levels of on-screen prompting. The public entry points store the JSON lookup keys and the
 * current version code in helper fields, then hand a nested adapter to the manager. SilenceAdapter
 * downloads and installs with only an install spinner. BackgroundAdapter adds an update prompt, a
 * download progress bar and error or retry dialogs. DefaultAdapter further adds a waiting dialog
 * and check-result alerts. Each adapter keeps the parsed version data and the dialog currently on
 * screen, dismissing that dialog before showing the next; scene must be set before any callback
 * builds the download path from it.
 */
package com.fenbetor.midano.util.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

/**
 * OTA升级助手类
 */
public class OTAHelper {
    /**
     * Tag for the parse-failure and download-progress log lines.
     */
    private final static String TAG = OTAHelper.class.getName();

    private Context context;
    /**
     * Every save path is built as downloadPath/<scene lowercased>_update_<versionCode>.apk; for
     * example scene "Main" with code 12 gives .../main_update_12.apk.
     */
    private String downloadPath;
    /**
     * Compared with the parsed versionCode; an update counts as new only when strictly greater, so
     * an equal code reports the old version.
     */
    private int curVersionCode;
    /**
     * jsonRoot, scene and platform are the three nested keys that isNewVersion walks in the check
     * response.
     */
    private String jsonRoot;
    private String scene;
    private String platform;
    private OTAManager manager;

    public OTAHelper(Context context) {
        this.downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        this.context = context;
        // One manager is shared by every adapter this helper creates, so the dialog buttons can
        // cancel the check or download started by another callback.
        this.manager = OTAManager.newInstance();
    }

    /**
     * OTA升级默认处理类
     */
    private class DefaultAdapter extends BackgroundAdapter {
        @Override
        public void onCheckBefore() {
            // Stored in mDialog so onCheckError, onOldVersion or onNewVersion can dismiss it; its
            // only button calls manager.cancelCheck.
            this.mDialog = showWaitingDialog(context);
        }

        @Override
        public void onCheckError() {
            // Removes the waiting spinner first, then replaces mDialog with an alert whose OK
            // button only closes it.
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            String message = "检查更新出错，请检查网络状态后重试";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            this.mDialog = builder.create();
            this.mDialog.show();
        }

        @Override
        public void onOldVersion() {
            // Same pattern as onCheckError: the waiting spinner is swapped for an alert saying the
            // app is up to date.
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            String message = "当前为最新版本";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            this.mDialog = builder.create();
            this.mDialog.show();
        }
    }

    /**
     * 后台OTA升级处理类.显示升级提示，下载更新软件
     */
    private class BackgroundAdapter extends SilenceAdapter {
        @Override
        public void onNewVersion() {
            // Dismisses whatever the check left on screen, such as DefaultAdapter's waiting
            // dialog, before prompting.
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            // Uses the same path formula as the silent flow, so an APK already downloaded for this
            // versionCode goes straight to the install step instead of the prompt.
            this.savePath = downloadPath + File.separator + scene.toLowerCase() + "_update_" + this.versionCode + ".apk";
            File file = new File(savePath);
            if (file.exists()) {
                onDownloadCompleted();
            } else {
                // 提示更新
                this.mDialog = showUpdateDialog(context, versionName, versionUrl, versionDesc, savePath, !this.force, this);
            }
        }

        @Override
        public void onDownloadStart() {
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            // The progress dialog gets a Cancel button only when the update is not forced;
            // back-press cancelling is always off.
            this.mDialog = showDownloadProgressDialog(context, !this.force);
        }

        /**
         * Casts mDialog to ProgressDialog, so it relies on the progress dialog from
         * onDownloadStart still being the current dialog.
         */
        @Override
        public void onDownloadProgressUpdate(int progress) {
            ((ProgressDialog) this.mDialog).setProgress(progress);
        }

        @Override
        public void onDownloadCompleted() {
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            // Replaces the silent install of the base class with a prompt that starts the
            // installer and waits for the user.
            showInstallDialog(context, !this.force);
        }

        private Dialog showInstallDialog(final Context context, final boolean cancelable) {
            // manager.install runs on every call, so the Retry button re-enters this method,
            // restarting the install and showing a fresh spinner.
            manager.install(context, savePath);
            ProgressDialog mDialog = new ProgressDialog(context);
            mDialog.setMessage("请点击“安装”以升级应用.");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(cancelable);
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showInstallDialog(context, cancelable);
                }
            });
            // The Cancel button only closes this dialog; in forced mode it is absent, leaving
            // Retry as the only button.
            if (cancelable) {
                mDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
            }
            mDialog.show();
            return mDialog;
        }

        @Override
        public void onDownloadCanceled() {
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            // Returns to the update prompt, or to install if the file now exists, because
            // onNewVersion rebuilds the path and re-checks it.
            this.onNewVersion();
        }

        @Override
        public void onDownloadError() {
            if (null != this.mDialog) {
                if (this.mDialog.isShowing()) {
                    this.mDialog.dismiss();
                }
            }
            String message = "下载出错，请检查网络状态后重试";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // In forced mode the alert cannot be dismissed by back, and OK retries the download
            // through preparedDownload; otherwise OK just closes it.
            builder.setCancelable(!this.force);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 强制更新情况下重试
                    if (force) {
                        preparedDownload();
                    }
                }
            });
            this.mDialog = builder.create();
            this.mDialog.show();
        }
    }

    /**
     * 后台静默OTA升级处理类.不显示升级提示，直接下载更新软件
     */
    private class SilenceAdapter implements OTAManager.DownloadAdapter, OTAManager.CheckAdapter {
        /**
         * Filled by isNewVersion from the check response or directly by update(); mDialog is the
         * single dialog this adapter tracks and replaces.
         */
        public Dialog mDialog;
        public int versionCode;
        public String versionName;
        public String versionDesc;
        public String versionUrl;
        public String savePath;
        /**
         * Only ever turned on: the response can force an update but cannot clear a force flag set
         * by the caller.
         */
        public boolean force;

        @Override
        public boolean isNewVersion(String response) {
            // Reads response[jsonRoot][scene lowercased][platform]; with root "app", scene "Main",
            // platform "android" and {"app":{"main":{"android":{"versionCode":13}}}}, versionCode
            // becomes 13, and against curVersionCode 12 the result is true. Absent keys leave the
            // field unchanged, and any parse failure is logged and yields false.
            boolean isNewVersion = false;
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject versionObj = obj.getJSONObject(jsonRoot)
                        .getJSONObject(scene.toLowerCase())
                        .getJSONObject(platform);

                // 获取版本信息
                if (versionObj.has("versionCode"))
                    this.versionCode = versionObj.getInt("versionCode");
                if (versionObj.has("versionName"))
                    this.versionName = versionObj.getString("versionName");
                if (versionObj.has("url"))
                    this.versionUrl = versionObj.getString("url");
                if (versionObj.has("versionDesc"))
                    this.versionDesc = versionObj.getString("versionDesc");
                if (versionObj.has("force"))
                    this.force = this.force || versionObj.getBoolean("force");

                isNewVersion = this.versionCode > curVersionCode;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            return isNewVersion;
        }

        @Override
        public void onCheckBefore() {
        }

        @Override
        public void onOldVersion() {
        }

        @Override
        public void onNewVersion() {
            // Silent mode skips the prompt and starts the download directly unless the APK for
            // this versionCode already exists.
            this.savePath = downloadPath + File.separator + scene.toLowerCase() + "_update_" + this.versionCode + ".apk";
            File file = new File(savePath);

            if (file.exists()) {
                this.onDownloadCompleted();
            } else {
                manager.download(this, this.versionUrl, this.savePath);
            }
        }

        @Override
        public void preparedDownload() {
            // Same logic as the silent onNewVersion; BackgroundAdapter does not override it, so
            // its forced-retry path downloads without prompting, while this.onDownloadCompleted
            // still resolves to that subclass's install dialog.
            this.savePath = downloadPath + File.separator + scene.toLowerCase() + "_update_" + this.versionCode + ".apk";
            File file = new File(savePath);

            if (file.exists()) {
                this.onDownloadCompleted();
            } else {
                manager.download(this, this.versionUrl, this.savePath);
            }
        }

        @Override
        public void onCheckError() {
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadProgressUpdate(int progress) {
            Log.d(TAG, "onDownloadProgressUpdate:" + progress);
        }

        @Override
        public void onDownloadCompleted() {
            // Checks the file again so that a completion report with no APK on disk restarts the
            // download instead of installing.
            File file = new File(this.savePath);
            if (!file.exists()) {
                manager.download(this, this.versionUrl, this.savePath);
                return;
            }

            // These callbacks write the enclosing adapter's mDialog, so the spinner shown in
            // onInstallBefore is the one dismissed on success or error.
            OTAManager.InstallAdapter mAdapter = new OTAManager.InstallAdapter() {
                @Override
                public void onInstallBefore() {
                    mDialog = showInstallDialog(context);
                }

                @Override
                public void onInstallSuccess() {
                    if (null != mDialog) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onInstallError() {
                    if (null != mDialog) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }
            };
            // The install status is reported back through mAdapter.
            manager.installInSilence(mAdapter, context, this.savePath);
        }

        @Override
        public void onDownloadCanceled() {
        }

        @Override
        public void onDownloadError() {
        }

        /**
         * A spinner that cannot be cancelled and has no buttons; only the install callbacks remove
         * it.
         */
        private Dialog showInstallDialog(Context context) {
            ProgressDialog mDialog = new ProgressDialog(context);
            mDialog.setMessage("软件升级中，请等待...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(false);
            mDialog.show();
            return mDialog;
        }
    }


    /**
     * Skips the check step: the caller supplies the version data, which is put straight into a
     * DefaultAdapter for manager.update. Only scene is set here, and it is needed for the save
     * path.
     */
    public void update(String versionUrl, String scene, Integer versionCode, boolean force) {
        this.scene = scene;
        DefaultAdapter mAdapter = new DefaultAdapter();
        mAdapter.versionCode = versionCode;
        mAdapter.versionUrl = versionUrl;
        mAdapter.force = force;
        manager.update(mAdapter);
    }


    /**
     * Fields are assigned before manager.check because the adapter reads them when it parses the
     * response and builds paths.
     */
    public void check(String updateCheckURL, String jsonRoot, String scene, String platform, int curVersionCode, boolean force) {
        this.jsonRoot = jsonRoot;
        this.scene = scene;
        this.platform = platform;
        this.curVersionCode = curVersionCode;
        DefaultAdapter mAdapter = new DefaultAdapter();
        mAdapter.force = force;
        // 发起更新检测
        manager.check(mAdapter, updateCheckURL);
    }

    /**
     * Same as check but without the waiting dialog or the check-result alerts; prompts appear only
     * when an update is found.
     */
    public void checkInBackground(String updateCheckURL, String jsonRoot, String scene, String platform, int curVersionCode, boolean force) {
        this.jsonRoot = jsonRoot;
        this.scene = scene;
        this.platform = platform;
        this.curVersionCode = curVersionCode;
        BackgroundAdapter mAdapter = new BackgroundAdapter();
        mAdapter.force = force;
        // 发起更新检测
        manager.check(mAdapter, updateCheckURL);
    }

    /**
     * The silent adapter is created with force false, which only the response can turn on.
     */
    public void checkInSilence(String updateCheckURL, String jsonRoot, String scene, String platform, int curVersionCode) {
        this.jsonRoot = jsonRoot;
        this.scene = scene;
        this.platform = platform;
        this.curVersionCode = curVersionCode;
        manager.check(new SilenceAdapter(), updateCheckURL);
    }

    // 显示等待提示
    private Dialog showWaitingDialog(Context context) {
        // Back cannot dismiss it; the only way out for the user is the button that cancels the
        // check.
        ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setMessage("检查新版本，请等待...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                manager.cancelCheck();
            }
        });
        mDialog.show();
        return mDialog;
    }

    // 显示升级提示
    private Dialog showUpdateDialog(Context context, String versionName, final String versionUrl, String versionDesc, final String savePath, boolean cancelable, final OTAManager.DownloadAdapter callback) {
        // The description is appended on a new line only when it is non-empty.
        String message = "发现新版本" + versionName + ",请更新";
        if (!TextUtils.isEmpty(versionDesc)) {
            message += "\n" + versionDesc;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The callback is the adapter that showed this prompt, so download progress and
                // results come back to its dialogs.
                manager.download(callback, versionUrl, savePath);
            }
        });
        // The prompt can never be dismissed by back; a non-forced update instead gets a Cancel
        // button that calls manager.cancelDownload.
        builder.setCancelable(false);
        if (cancelable) {
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    manager.cancelDownload();
                }
            });
        }
        Dialog mDialog = builder.create();
        mDialog.show();
        return mDialog;
    }

    // 显示下载进度提示
    private Dialog showDownloadProgressDialog(Context context, boolean cancelable) {
        // A horizontal bar, filled by onDownloadProgressUpdate.
        ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setMessage("正在下载更新...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(false);
        if (cancelable) {
            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    manager.cancelDownload();
                }
            });
        }
        mDialog.show();
        return mDialog;
    }
}
