/*
 * Lets JavaScript download and install a newer APK of this app. startUpdateActivity first asks the
 * user in a dialog, while startUpdate skips asking; both end in updateApk, which shows a
 * cancellable progress dialog while OkHttpUtils fetches the file from a fixed URL into a folder on
 * external storage. A finished download goes to the system package installer only when its package
 * name and signing set match the installed app; otherwise the file is deleted. Neither JS method
 * returns a result, so JavaScript learns nothing about the outcome.
 */
package com.telrora;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

public class TelroRaAppUpdate extends ReactContextBaseJavaModule {

    public TelroRaAppUpdate(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TelroRaAppUpdate";
    }

    //下载路径名
    private String saveDir="/appdownload";

    @ReactMethod
    public void startUpdateActivity(){

        Activity activity=getCurrentActivity();
        if(activity==null){
            return;
        }
        // The update button starts the download; the negative button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("是否更新新版本？").setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // activity is effectively final, so the anonymous listener can capture it.
                updateApk(activity);
            }
        }).setNegativeButton("暂不更新",null).create().show();

    }



    @ReactMethod
    public void startUpdate(){
        // No confirmation step here; a null activity makes updateApk return silently.
        updateApk(getCurrentActivity());
    }




    /**
     * 更新
     **/
    private void updateApk(final Activity context){
        if(context==null){
            return;
        }
        final ProgressDialog progressDialog=new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Touches outside don't close the dialog, so only the cancel button or a finished or failed
        // download dismisses it; a failed one also says so.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("版本升级");
        progressDialog.setMessage("正在下载安装包，请稍后...");
        // Built before the cancel button is set up so that the button can cancel this exact call.
        final RequestCall download=OkHttpUtils.get().url("http://video.update-host.example/AndroidUpdate/update.apk").build();
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // If cancelling ends in onError, the isCanceled check there keeps the failure
                // toast from showing.
                download.cancel();
            }
        });
        progressDialog.show();
        // The archive is saved as Flavours.apk inside the directory path that makeDir returns.
        download.execute(new FileCallBack(makeDir(saveDir), "Flavours.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                if(!call.isCanceled()){
                    Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
            @Override
            public void onResponse(File file, int id) {
                if(file!=null){
                    progressDialog.dismiss();//安装
                    // Only an archive matching this app's package and signers reaches the
                    // installer; a rejected file is removed from storage.
                    if(matchesInstalledSignature(context,file)){
                        installApk(context,file);
                    }else{
                        file.delete();
                    }
                }
            }
            @Override
            public void inProgress(float progress, long total, int id) {
                // progress arrives as a fraction of the total, so 0.42 becomes 42 on the dialog's
                // default maximum of 100.
                progressDialog.setProgress((int) (progress * 100));//更新进度
            }
        });
    }


    /**
     * 安装
     */
    private void installApk(Activity activity, File file){
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer,
        // and NEW_TASK starts it as its own task.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Uri fileUri= FileProvider.getUriForFile(activity,"com.mellelia.ue.provider",file);
            // Lets the installer read the content URI without needing its own storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri,"application/vnd.android.package-archive");
        }else {
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }


    /**
     * Returns false when the archive can't be parsed, has no signatures or declares a different
     * package name, and when the installed package can't be found. Signatures are compared as
     * sets, so their order does not matter and repeats collapse.
     */
    private boolean matchesInstalledSignature(Activity activity, File file) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || installedInfo.signatures == null
                    || !activity.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * mkdirs returns false both when creation fails and when the directory already exists;
     * createNewFile then leaves an existing path unchanged. The absolute path is returned
     * whichever happened.
     */
    private String makeDir(String saveDir) {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        //判断文件夹是否存在，不存在则创建
        if (!downloadFile.mkdirs()) {
            try{
                downloadFile.createNewFile();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadFile.getAbsolutePath();
    }

}
