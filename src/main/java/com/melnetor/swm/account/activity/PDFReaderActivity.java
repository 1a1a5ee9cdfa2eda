/*
 * Shows a PDF in a PDFView. If the Download folder of external storage already holds a file named
 * after the ID extra, it is opened directly. Otherwise it is downloaded from the url extra under
 * that same name first. DownListener closes the progress dialog and either loads the downloaded
 * file into the same viewer or shows the error code.
 */
package com.melnetor.swm.account.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.FileDownloader;

import java.io.File;

public class PDFReaderActivity extends BaseActivity {

    private String title;
    private String url;
    private String profileId;

    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);

        title = getIntent().getStringExtra("TITLE");
        url = getIntent().getStringExtra("com.nu.extra.url");
        profileId = getIntent().getStringExtra("ID");
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title);
        }

        pdfView = (PDFView) findViewById(R.id.pdfView);



        // For ID "42" this is <external storage>/Download/42.pdf. A missing ID extra becomes
        // "null.pdf" by string concatenation.
        File file = new File(Environment.getExternalStorageDirectory()+"/Download/"+profileId+".pdf");
        boolean exist = file.exists();
        if(exist){
            Uri myUri = Uri.fromFile(file);
            // Opens at the first page, with double-tap zoom and annotation rendering on.
            pdfView.fromUri(myUri).
                    defaultPage(0)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true)
                    .enableDoubletap(true)
                    .load();
        }else{
            showPd("下载中，请稍后");
            FileDownloader fileDownloader  = FileDownloader.createInstance(new DownListener(), getBaseContext());
            // The file name passed here matches the path checked above, so a later visit finds the
            // cached copy.
            fileDownloader.download(url, profileId+".pdf");
        }
    }

    class DownListener implements FileDownloader.FileDownListener {

        @Override
        public void onDownFinish(File file) {
            cancelPd();
            toast("下载完成");
            Uri myUri = Uri.fromFile(file);
            pdfView.fromUri(myUri).
                    defaultPage(0)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true)
                    .enableDoubletap(true)
                    .load();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onDownloadFialed(int errorCode) {
            cancelPd();
            // The numeric error code from the downloader is shown to the user unchanged.
            toast("下载失败，错误代码"+errorCode);
        }
    }

}
