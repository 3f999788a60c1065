/*
 * Shows a dialog with a progress bar, runs an UpdateDeviceManager download of the APK, and on
 * completion starts the system installer through a FileProvider content URI. Download progress
 * moves the bar, while the cancel button, when offered, and a download error both dismiss the
 * dialog and notify the one OnDownloadListener.
 */
package com.smart.campus2.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.smart.campus2.R;

import java.io.File;

/**
 * Downloads a new APK while a progress dialog shows, then hands it to the package installer.
 */
public class UpdateManager {
    private Context mContext;
    private OnDownloadListener mListener;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /**
     * A forced update offers no cancel button. Cancelling, or a failed download, closes the dialog
     * and calls the listener's cancel.
     */
    public void showDownloadDialog(String apkUrl, boolean force) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        // Created before the dialog so the cancel button's listener can capture it.
        final UpdateDeviceManager download = new UpdateDeviceManager(mContext, apkUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_updating_title);
        builder.setView(view);
        // Back presses and outside touches cannot dismiss the dialog, so a forced update ends only
        // when the download does.
        builder.setCancelable(false);
        if (!force) {
            builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    download.cancel();
                    if (mListener != null)
                        mListener.cancel();
                }
            });
        }
        // The listener is set after show, and Download starts only below, so no callback can
        // arrive before the dialog exists.
        final AlertDialog dialog = builder.show();
        download.setOnDownloadListener(new UpdateDeviceManager.OnDownloadFileListener() {
            @Override
            public void OnProgress(int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void OnComplated(File file) {
                dialog.dismiss();
                // The authority must match a FileProvider declared as the package name plus
                // ".fileprovider" whose paths cover the files dir, or getUriForFile throws
                // IllegalArgumentException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android 7 another app may read the file only through a content URI.
                intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                        file), "application/vnd.android.package-archive");
                // NEW_TASK allows starting from a non-Activity context; the read grant lets the
                // installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }

            @Override
            public void OnError(String msg) {
                // The listener gets the same cancel call as a user cancel, without the error
                // message.
                dialog.dismiss();
                if (mListener != null)
                    mListener.cancel();
            }
        });
        download.Download();
    }

    public interface OnDownloadListener {
        void cancel();
    }
}
