/*
 * Downloads a PDF through the system DownloadManager in the background. createIntent packs the
 * URL, target folder and file name into extras. The IntentService hands each intent, one at a
 * time, to onHandleIntent on its worker thread, which unpacks the extras into downloadFile.
 */
package obvalin.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.utility.FileUtils;
import obvalin.utility.Utils;

public class DownloadService extends IntentService {

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    public static Intent createIntent(Context context, String downloadPath, String destinationPath, String fileName) {
        return new Intent(context, DownloadService.class)
                .putExtra("download_path", downloadPath)
                .putExtra("destination_path", destinationPath)
                .putExtra("file_name", fileName);
    }

    private void downloadFile(String downloadPath, String destinationPath, String fileName) {
        try {
            // Builds the path the request will target and deletes any earlier file there before
            // the download is queued. For example, destination "/Download" and name "report" give
            // <external storage>/Download/report.pdf. The destination needs a leading separator
            // for this concatenation to match the request's target.
            File pdf = new File(Environment.getExternalStorageDirectory() + destinationPath + File.separator + fileName + ".pdf");
            FileUtils.getInstance().deleteFile(pdf);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPath));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(getString(R.string.export_task) + " : " + fileName);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(destinationPath, fileName + ".pdf");

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // When no DownloadManager is available, nothing is queued and no error is reported.
            if (manager != null) {
                manager.enqueue(request);
            }
        } catch (Exception e) {
            // Any failure while building or queuing the request falls back to opening the URL
            // through the current activity.
            e.printStackTrace();
            Utils.openLink(AppManager.getInstance().getCurrentActivity(), downloadPath);
        }

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        downloadFile(intent.getStringExtra("download_path"), intent.getStringExtra("destination_path"), intent.getStringExtra("file_name"));
    }
}
