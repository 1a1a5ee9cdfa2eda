/*
 * Lists the entries of the directory given in the "path" extra, opens subfolders as a new instance
 * of the same activity, and uploads a chosen file. Tapping a file's send view stores its name and
 * sizes in fields, reads the whole file into memory and sends an UploadTask. When that task
 * reports back, update returns the stored size, name, formatted size and the upload's url to the
 * caller as the activity result. The fields fileName, fileSize and file_size carry state from the
 * click to that result. If external storage is not mounted the activity closes; an empty or
 * unlistable folder only shows a toast and leaves the list without an adapter.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.mine.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectLocalFileToSendActivity extends BaseActivity {

    /**
     * Directory being listed; File2byte also uses it to rebuild Download paths. It must be
     * non-null, since new File(null) throws NullPointerException.
     */
    private String currentPath;
    private ListView listView;
    /**
     * Filled by freshlist; the adapter indexes this array directly.
     */
    private File[] files;
    private FilesAdapter filesAdapter;
    /**
     * Display name and formatted size of the file being sent, kept until the upload result
     * arrives.
     */
    private String fileName, fileSize;
    /**
     * Raw size as returned by FileUtils.getFileSize, sent back as the "size" extra.
     */
    private long file_size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_local_files);
        setHeaderTitle("我的文件");
        currentPath = getIntent().getStringExtra("path");
        listView = (ListView) findViewById(R.id.listview);
        freshlist();
    }

    private void freshlist() {
        // Listing is attempted only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // listFiles returns null when the path is not a readable directory; entries come in
            // file-system order, unsorted.
            files = new File(currentPath).listFiles();
            if (files != null && files.length > 0) {
                filesAdapter = new FilesAdapter();
                listView.setAdapter(filesAdapter);
            } else {
                // The adapter is not set here, so the list stays empty.
                toastL("当前文件夹下没有文件");
            }
        } else {
            toastL("没有SD卡");
            finish();
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; returns null if opening or reading
     * throws.
     */
    private byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {

            File file;
            // Paths containing "Download/" are rebuilt as currentPath plus the last path segment;
            // /sdcard/Download/a.pdf with currentPath /x becomes /x/a.pdf.
            if (filePath.contains("Download/")) {
                String newStr = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                file = new File(currentPath + "/" + newStr);
            } else {
                file = new File(filePath);
            }
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // read returns -1 at end of stream, ending the copy.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // Assigned only after a full read, so any exception leaves the result null.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof UploadTask) {
            // The progress dialog is dismissed on success and on failure alike.
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                Intent intent = new Intent();
                intent.putExtra("size", file_size);
                intent.putExtra("title", fileName);
                intent.putExtra("desc", fileSize);
                intent.putExtra("url", ((UploadTask) task).url);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                toastL(task.getErrorMsg());
            }
        }
    }

    private class FilesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Safe only because the adapter is created after files was checked to be non-null and
            // non-empty.
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are supplied; getView reads files by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A recycled row reuses the holder stored in its tag; a new row is inflated once and
            // its views looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_select_file, null);
                holder.typeImage = (ImageView) view.findViewById(R.id.avatar);
                holder.fileName = (TextView) view.findViewById(R.id.fileName);
                holder.fileSize = (TextView) view.findViewById(R.id.fileSize);
                holder.fileTime = (TextView) view.findViewById(R.id.fileTime);
                holder.fileSend = (TextView) view.findViewById(R.id.send);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final File file = files[position];
            // Directories show their total size from getFileSizes and hide the send view.
            if (file.isDirectory()) {
                holder.typeImage.setImageResource(R.drawable.ic_mine_file_directory);
                holder.fileSize.setText(FileUtils.formatFileSize(FileUtils.getFileSizes(file)));
                holder.fileSend.setVisibility(View.GONE);
            } else {
                switch (FileUtils.getFileType(file.getAbsolutePath())) {
                    case "xls":
                    case "xlsx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_excel);
                        break;
                    case "doc":
                    case "docx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_word);
                        break;
                    case "pdf":
                        holder.typeImage.setImageResource(R.drawable.ic_file_pdf);
                        break;
                    case "ppt":
                    case "pptx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_ppt);
                        break;
                    case "rar":
                    case "zip":
                        holder.typeImage.setImageResource(R.drawable.ic_file_rar);
                        break;
                    case "txt":
                        holder.typeImage.setImageResource(R.drawable.ic_file_txt);
                        break;
                    case "html":
                        holder.typeImage.setImageResource(R.drawable.ic_file_html);
                        break;
                    case "mp4":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp4);
                        break;
                    case "mp3":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp3);
                        break;
                    case "bmp":
                    case "jpg":
                    case "jpeg":
                    case "png":
                        BaseActivity.DisplayImage(holder.typeImage, "file://" + file.getPath());
                        break;
                    default:
                        holder.typeImage.setImageResource(R.drawable.ic_file_unknow);
                        break;
                }
                holder.fileSize.setText(FileUtils.formatFileSize(FileUtils.getFileSize(file)));
                holder.fileSend.setVisibility(View.VISIBLE);
            }
            holder.fileName.setText(file.getName());
            // Modification date shown as yyyy/MM/dd in the default locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            holder.fileTime.setText(format.format(new Date(file.lastModified())));
            // Listeners are set again on every bind because rows are recycled; each captures this
            // position's file.
            holder.fileSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = file.getAbsolutePath();
                    // Name is the text after the last '/'.
                    String newStr = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    fileName = newStr;
                    file_size = FileUtils.getFileSize(file);
                    fileSize = FileUtils.formatFileSize(file_size);
                    // Extension is the text after the last '.'; /a/b.pdf gives pdf, and with no
                    // dot lastIndexOf returns -1, so the whole path is taken.
                    String file_category = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                    // The file is read fully into memory here, on the click, before the task is
                    // sent; a null from File2byte is passed along as is.
                    UploadTask uploadTask = new UploadTask(File2byte(filePath));
                    uploadTask.mimeType = "image/" + file_category;
                    showPd("发送中");
                    sendHttpTask(uploadTask);
                }
            });
            // Row taps act only on directories, pushing one activity instance per folder level.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        Intent intent = new Intent(SelectLocalFileToSendActivity.this, SelectLocalFileToSendActivity.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }

    private class ViewHolder {
        ImageView typeImage;
        TextView fileName;
        TextView fileSize;
        TextView fileTime;
        TextView fileSend;
    }
}
