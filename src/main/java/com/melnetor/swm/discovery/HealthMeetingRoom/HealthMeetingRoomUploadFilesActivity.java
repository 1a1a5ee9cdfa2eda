/*
 * Shows one folder of a meeting room's shared files as a paged, pull-to-refresh list, and lets the
 * user open, upload, create folders, rename, delete, move, download or send entries. Each server
 * call goes out through sendHttpTask. Its outcome comes back in update, which matches list and
 * upload tasks by reference and the other tasks by class, and most success branches end in
 * freshView to reload page 1. An upload takes two requests: the picked file's bytes go up first,
 * then the returned url, thumb and size are posted as a record under the current pid. The adapter
 * reads isEdit, roomFileUnits and selectedRoomFiles, and an empty url marks a row as a folder.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.common.ContactActivityHelper;
import com.melnetor.swm.common.FileDownloader;
import com.melnetor.swm.common.GalleryHelper;
import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.guide.ContentUtil;
import com.melnetor.swm.http.AddHealthMeetingRoomFileTask;
import com.melnetor.swm.http.AddHealthMeetingRoomFolderTask;
import com.melnetor.swm.http.DelHealthMeetingRoomFileTask;
import com.melnetor.swm.http.GetHealthMeetingRoomFileList2Task;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.HttpTaskQueue;
import com.melnetor.swm.http.RenameHealthMeetingRoomFileTask;
import com.melnetor.swm.http.SendMsgTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.mine.FileUtils;
import com.melnetor.swm.model.MsgBase;
import com.melnetor.swm.model.MsgFactory;
import com.melnetor.swm.model.MsgHtml;
import com.melnetor.swm.utils.EditeDialog;
import com.daltenex.widgets.xlistview.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh and load-more listener for the XListView and as the click
 * listener for the four bottom-bar buttons, so onRefresh, onLoadMore and onClick are all entry
 * points into the same shared paging and selection state.
 */
public class HealthMeetingRoomUploadFilesActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private XListView fileListView;
    private TextView hintTxt;
    private LinearLayout nomalLayout;
    private LinearLayout editLayout;
    private TextView addFolderTxt;
    private TextView uploadFileTxt;
    private TextView deleteFileTxt;
    private TextView moveFileTxt;
    /**
     * Read by every getView call, so changing it must be followed by notifyDataSetChanged for rows
     * to switch between checkbox and "more" icon; rightTxtBtnClick and freshView both do that.
     */
    private boolean isEdit = false;
    private FileAdapter fileAdapter;
    private Context context;
    /**
     * Kept so update can recognise the upload result by reference; each new pick replaces it, so
     * only the latest upload's result reaches the add-record step.
     */
    private UploadTask uploadTask;
    private String filePath;
    /**
     * Taken from the text after the last dot of the picked path; it is used twice, as the MIME
     * type passed to UploadTask and as the filetype stored in the record posted after the upload
     * succeeds.
     */
    private String fileType;
    /**
     * update compares results against this exact instance, so only the most recently sent list
     * request is handled by the list branch; a result from an earlier list task no longer matches
     * this reference.
     */
    private GetHealthMeetingRoomFileList2Task ghmrflt2;
    private EditeDialog editeDialog;
    /**
     * Set when a file is picked and read again only when the upload result arrives, so it links
     * the two halves of the upload sequence; a second pick before the first upload finishes
     * overwrites it.
     */
    private String fileName;
    private String fileThumb;
    private String fileUrl;
    /**
     * Copied from the upload result's sz and sent as "bytes" in the file record.
     */
    private int fileBytes;
    /**
     * Current page of the listing; 1 means replace the list, and any higher value means append, as
     * checked in update.
     */
    private int page = 1;
    /**
     * Backing list for the adapter; getCount and getView read it directly by position.
     */
    private ArrayList<RoomFile> roomFileUnits = new ArrayList<RoomFile>();
    private int roomId;
    /**
     * Folder whose contents this screen lists, defaulting to 0 when the extra is missing; new
     * folders and uploaded files are created under it, and tapping a folder row opens a new
     * instance of this activity with that folder's id as pid.
     */
    private int pid;
    /**
     * Holds the RoomFile objects ticked in edit mode. RoomFile has no equals override, so contains
     * and remove match by identity; once a reload replaces the objects in roomFileUnits, entries
     * left here no longer match any row.
     */
    private ArrayList<RoomFile> selectedRoomFiles = new ArrayList<RoomFile>();
    private ProgressDialog progressDialog;
    /**
     * Shared by the "send to meeting room" menu action and onActivityResult request code 3: the
     * menu fills its content and opens the room picker, and the result sets the destination room,
     * then saves and queues it. The fill must happen before the picker returns.
     */
    private MsgHtml htmlMsg = (MsgHtml) MsgFactory.newMsg(1, 5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_upload_file);
        setHeaderTitle("会议室文件");
        setRightBtnTxt("编辑");
        // Stored for ContentUtil.getPath when a picked content Uri is turned into a file path.
        context = getBaseContext();
        roomId = this.getIntent().getIntExtra("com.nu.extra.groupid", 0);
        pid = this.getIntent().getIntExtra("pid", 0);
        // Without a room id the method returns before any view or the adapter is bound.
        if (roomId == 0) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        hintTxt = (TextView) findViewById(R.id.hintTxt);
        fileListView = (XListView) findViewById(R.id.xListView);
        // Pull-down calls onRefresh and pull-up calls onLoadMore on this activity.
        fileListView.setXListViewListener(this);
        fileListView.setPullRefreshEnable(true);
        fileListView.setPullLoadEnable(true);
        nomalLayout = (LinearLayout) findViewById(R.id.nomalLayout);
        nomalLayout.setVisibility(View.VISIBLE);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        editLayout.setVisibility(View.GONE);
        addFolderTxt = (TextView) findViewById(R.id.add);
        addFolderTxt.setOnClickListener(this);
        addFolderTxt.setClickable(true);
        uploadFileTxt = (TextView) findViewById(R.id.upload);
        uploadFileTxt.setOnClickListener(this);
        uploadFileTxt.setClickable(true);
        deleteFileTxt = (TextView) findViewById(R.id.delete);
        deleteFileTxt.setOnClickListener(this);
        // Delete and move stay unclickable until edit mode has at least one ticked row; the
        // checkbox listener in getView switches them on and off.
        deleteFileTxt.setClickable(false);
        moveFileTxt = (TextView) findViewById(R.id.move);
        moveFileTxt.setOnClickListener(this);
        moveFileTxt.setClickable(false);
        fileAdapter = new FileAdapter();
        fileListView.setAdapter(fileAdapter);
        fileListView.setPullLoadEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here on each resume also refreshes the list after returning from the move
        // screen, a subfolder screen or the file picker.
        freshView();
    }

    /**
     * Puts the screen back into normal (non-edit) mode, resets page to 1 and requests that first
     * page. Called on every resume and after each successful add, upload, delete or rename, so
     * the list follows the server after any change.
     */
    private void freshView() {
        isEdit = false;
        setRightBtnTxt("编辑");
        nomalLayout.setVisibility(View.VISIBLE);
        addFolderTxt.setClickable(true);
        uploadFileTxt.setClickable(true);
        editLayout.setVisibility(View.GONE);
        deleteFileTxt.setClickable(false);
        moveFileTxt.setClickable(false);
        fileAdapter.notifyDataSetChanged();
        // page is reset here, so the reload always starts again from page 1.
        page = 1;
        // Built with the same arguments as in onRefresh and onLoadMore; only the page set on it
        // differs between the three callers.
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        ghmrflt2.setPage(page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void onRefresh() {
        // Clearing first empties the list on screen right away, and re-enabling load-more undoes
        // the switch-off that update applies after an empty page.
        roomFileUnits.clear();
        fileAdapter.notifyDataSetChanged();
        fileListView.setPullLoadEnable(true);
        page = 1;
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        ghmrflt2.setPage(page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void onLoadMore() {
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        // Pre-increment, so page already holds the requested number when the result arrives; from
        // page 1 this sends page 2, and update then appends instead of clearing.
        ghmrflt2.setPage(++page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void onClick(View view) {
        // The superclass gets the click first; the branches below compare the view by reference
        // against the four bottom-bar buttons.
        super.onClick(view);
        // Builds one JSON entry per ticked row and sends them all in a single delete request;
        // success in update leads to freshView, which leaves edit mode and reloads page 1.
        if (view == deleteFileTxt) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedRoomFiles.size(); i++) {
                RoomFile unit = selectedRoomFiles.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    // An empty url means the row is a folder, so only its id, times and creator
                    // are sent; a file also carries thumb, url and filetype.
                    if (TextUtils.isEmpty(unit.url)) {
                        jsonObject.put("id", unit.id);
                        jsonObject.put("createtime", unit.createtime);
                        jsonObject.put("creatorid", unit.creatorid);
                        jsonObject.put("realname", unit.creatorname);
                    } else {
                        jsonObject.put("id", unit.id);
                        jsonObject.put("createtime", unit.createtime);
                        jsonObject.put("creatorid", unit.creatorid);
                        jsonObject.put("realname", unit.creatorname);
                        jsonObject.put("thumb", unit.thumb);
                        jsonObject.put("url", unit.url);
                        jsonObject.put("filetype", unit.filetype);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            // With nothing ticked this would send an empty array, but the button is made
            // unclickable whenever selectedRoomFiles is empty.
            sendHttpTask(new DelHealthMeetingRoomFileTask(roomId, 1, jsonArray));
        } else if (view == moveFileTxt) {
            // Hands the selection to the move screen as a JSON string in the "object" extra; no
            // result is awaited, and the list is reloaded by onResume when the user comes back.
            Intent intent = new Intent(this, HealthMeetingRoomMoveFilesActivity.class);
            intent.putExtra("com.nu.extra.groupid", roomId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedRoomFiles.size(); i++) {
                RoomFile unit = selectedRoomFiles.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    if (TextUtils.isEmpty(unit.url)) {
                        jsonObject.put("id", unit.id);
                        jsonObject.put("createtime", unit.createtime);
                        jsonObject.put("creatorid", unit.creatorid);
                        jsonObject.put("realname", unit.creatorname);
                    } else {
                        jsonObject.put("id", unit.id);
                        jsonObject.put("createtime", unit.createtime);
                        jsonObject.put("creatorid", unit.creatorid);
                        jsonObject.put("realname", unit.creatorname);
                        jsonObject.put("thumb", unit.thumb);
                        jsonObject.put("url", unit.url);
                        jsonObject.put("filetype", unit.filetype);
                        // The move payload adds "filename" for files, which the delete payload
                        // above does not include.
                        jsonObject.put("filename", unit.name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            intent.putExtra("object", jsonArray.toString());
            startActivity(intent);
        } else if (view == addFolderTxt) {
            // The dialog's confirm callback dismisses it and asks the server to create a folder
            // with the typed name under the current pid; update reloads the list on success.
            editeDialog = new EditeDialog(this, new EditeDialog.DialogListener() {

                @Override
                public void ok(String str) {
                    editeDialog.dismiss();
                    sendHttpTask(new AddHealthMeetingRoomFolderTask(roomId, 1, pid, str));
                }

                @Override
                public void cancle() {
                    editeDialog.dismiss();
                }
            });
            editeDialog.setTitle("新建文件夹");
            editeDialog.setEdittxt("新建文件夹");
            editeDialog.setConfirm("确定");
            editeDialog.setCancle("取消");
            editeDialog.setKeybordType(2);
            editeDialog.show();
        } else if (view == uploadFileTxt) {
            // Until write access to external storage is granted, a tap only requests it with
            // request code 5, and onRequestPermissionsResult then opens the picker.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {    // 判读是否authorize写SD
                // 若没有则申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            } else {
                // Opens a picker for any openable content type; the choice returns to
                // onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void rightTxtBtnClick(View view) {
        super.rightTxtBtnClick(view);
        if (isEdit) {
            isEdit = false;
            setRightBtnTxt("编辑");
            nomalLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            addFolderTxt.setClickable(true);
            uploadFileTxt.setClickable(true);
            deleteFileTxt.setClickable(false);
            moveFileTxt.setClickable(false);
            fileAdapter.notifyDataSetChanged();
        } else {
            selectedRoomFiles.clear();
            isEdit = true;
            setRightBtnTxt("取消");
            nomalLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            addFolderTxt.setClickable(false);
            uploadFileTxt.setClickable(false);
            fileAdapter.notifyDataSetChanged();
            // The selection was cleared just above, so on entering edit mode the grey, unclickable
            // branch is the one taken.
            if (selectedRoomFiles.size() > 0) {
                deleteFileTxt.setTextColor(Color.parseColor("#21aeba"));
                moveFileTxt.setTextColor(Color.parseColor("#21aeba"));
                deleteFileTxt.setClickable(true);
                moveFileTxt.setClickable(true);
            } else {
                deleteFileTxt.setTextColor(Color.parseColor("#999999"));
                moveFileTxt.setTextColor(Color.parseColor("#999999"));
                deleteFileTxt.setClickable(false);
                moveFileTxt.setClickable(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 5 belongs only to the storage permission request in onClick; the picker
        // opens here whatever grantResults holds.
        if (requestCode == 5) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or room selector returns another result code, and nothing happens.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri uri = data.getData();
                // 得到该文件的文件路径
                if ("file".equals(uri.getScheme())) {
                    filePath = uri.getPath();
                } else {
                    filePath = ContentUtil.getPath(context, uri);
                }
                // Name is everything after the last slash, for example "/sdcard/Docs/plan.v2.pdf"
                // gives "plan.v2.pdf".
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                // Type is everything after the last dot, so the same path gives "pdf"; with no dot
                // at all, lastIndexOf returns -1 and the whole path becomes the type.
                fileType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                // The whole file is loaded into memory before upload starts; a null result means
                // it could not be opened or read.
                byte[] fileData = File2byte(filePath);
                if (fileData == null) {
                    toastL("文件读取失败");
                    return;
                }
                // Only the upload is sent here; the record that makes the file appear in the room
                // is posted from update once the upload returns its url.
                uploadTask = new UploadTask(fileData);
                uploadTask.setMimeType(fileType);
                sendHttpTask(uploadTask);
            } else if (requestCode == 3) {
                // This local roomId is the room chosen in the selector and shadows the field, so
                // the message goes to the chosen room, not necessarily the one being browsed.
                int roomId = data.getIntExtra("roomId", 0);
                htmlMsg.srcId = roomId;
                htmlMsg.setDstId(roomId);
                // The message is saved locally before it is queued; its send result comes back to
                // update as a SendMsgTask and shows a toast.
                DAOFactory.getInstance().getMsgDAO().save(htmlMsg);
                HttpTaskQueue.getInstance().addTask(new SendMsgTask(htmlMsg));
            }
        }
    }

    /**
     * Reads a file fully into a byte array in 1024-byte chunks and returns null if the file cannot
     * be found or reading fails.
     */
    private byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            File file;
            // A path containing "Download/" is rebuilt as external storage "/Download/" plus the
            // part after "Download/". Example: ".../Download/a.txt" becomes "<external>/Download/a.txt".
            // Subfolders below Download are kept.
            if (filePath.contains("Download/")) {
                String fileName = filePath.substring(filePath.indexOf("Download/") + "Download/".length(), filePath.length());
                file = new File(Environment.getExternalStorageDirectory(), "/Download/" + fileName);
            } else {
                file = new File(filePath);
            }
            // read returns -1 at end of file, and n is the count actually filled, so each write
            // copies only the valid part of the buffer.
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // toByteArray returns everything written, so the result length equals the file size.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Still null when an exception was caught, which onActivityResult treats as a read
        // failure.
        return buffer;
    }

    @Override
    public void update(final HttpTask httpTask) {
        super.update(httpTask);
        // Handles only the latest list request. Success either shows the empty hint or merges the
        // page into roomFileUnits; failure stops both XListView spinners and shows the error.
        if (httpTask == ghmrflt2) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                // The hint appears only when nothing is loaded and the new page is empty; an empty
                // later page with items already shown takes the else branch and only turns off
                // load-more.
                if (roomFileUnits.size() == 0 && ((GetHealthMeetingRoomFileList2Task) httpTask).roomFileArray.size() == 0) {
                    hintTxt.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                } else {
                    hintTxt.setVisibility(View.GONE);
                    fileListView.setVisibility(View.VISIBLE);
                    // freshView does not clear roomFileUnits before requesting, so clearing here
                    // on page 1 makes a reload replace the list instead of appending the same
                    // items again.
                    if (page == 1) {
                        roomFileUnits.clear();
                    }
                    GetHealthMeetingRoomFileList2Task gmrflt = ((GetHealthMeetingRoomFileList2Task) httpTask);
                    if (gmrflt.roomFileArray.size() == 0) {
                        // An empty page turns load-more off until a pull-to-refresh turns it back
                        // on.
                        fileListView.setPullLoadEnable(false);
                    }
                    fileListView.stopRefresh();
                    fileListView.stopLoadMore();
                    // Pages after the first are appended in arrival order, for example 20 items
                    // from page 1 followed by the items of page 2.
                    roomFileUnits.addAll(gmrflt.roomFileArray);
                    fileAdapter.notifyDataSetChanged();
                }
            } else {
                // stopRefresh and stopLoadMore end whichever spinner is showing, so a failed
                // request does not leave the list stuck in a loading state.
                fileListView.stopRefresh();
                fileListView.stopLoadMore();
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask == uploadTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                UploadTask util = (UploadTask) httpTask;
                fileThumb = util.thUrl;
                fileUrl = util.url;
                // The upload reports thumbnail url, file url and size; these three plus the name
                // and type make up the posted record.
                fileBytes = util.sz;
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bytes", fileBytes);
                    jsonObject.put("filename", fileName);
                    jsonObject.put("thumb", fileThumb);
                    jsonObject.put("url", fileUrl);
                    jsonObject.put("filetype", fileType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
                // The record goes under pid, the folder shown on this screen, so the new file
                // appears in this folder after freshView runs on success.
                AddHealthMeetingRoomFileTask aghmrft = new AddHealthMeetingRoomFileTask(roomId, 1, pid, jsonArray);
                sendHttpTask(aghmrft);
            } else {
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof AddHealthMeetingRoomFileTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                freshView();
            } else {
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof AddHealthMeetingRoomFolderTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                freshView();
            } else {
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof DelHealthMeetingRoomFileTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                freshView();
            } else {
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof RenameHealthMeetingRoomFileTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                freshView();
            } else {
                toastL(httpTask.getErrorMsg());
            }
        } else if (httpTask instanceof SendMsgTask) {
            if (httpTask.getResultCode() == HttpTask.ResultCode.OK) {
                toastL("发送成功");
            } else {
                toastL(httpTask.getErrorMsg());
            }
        }
    }

    /**
     * Wraps one message in a list and hands it to ContactActivityHelper.forward for sending to a
     * friend or group.
     */
    private void forward(MsgHtml msg) {
        ArrayList<MsgBase> msgs = new ArrayList<MsgBase>();
        msgs.add(msg);
        ContactActivityHelper.forward(this, msgs, 1);
    }

    /**
     * Binds one row per entry of roomFileUnits by position, and in each bind attaches the row's
     * click, long-click, "more" and checkbox handlers to that row's RoomFile.
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            // The row count follows roomFileUnits, so callers must call notifyDataSetChanged after
            // changing it.
            return roomFileUnits.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A recycled row reuses its ViewHolder from the tag; a new row is inflated and its
            // views looked up once.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_file, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.typeImage = (ImageView) view.findViewById(R.id.avatar);
                holder.fileName = (TextView) view.findViewById(R.id.fileName);
                holder.fileSize = (TextView) view.findViewById(R.id.fileSize);
                holder.fileTime = (TextView) view.findViewById(R.id.fileTime);
                holder.more = (ImageView) view.findViewById(R.id.more);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each listener below captures this fileUnit, which is why they are set again on every
            // bind rather than only when the row is created.
            final RoomFile fileUnit = roomFileUnits.get(position);
            if (isEdit) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.more.setVisibility(View.GONE);
                // A fresh listener is attached on each bind while in edit mode. The checked state
                // is first set from selectedRoomFiles, with no listener attached.
                holder.checkBox.setOnCheckedChangeListener(null);
                // A recycled row still holds the listener from the file it showed before; without
                // detaching it, this setChecked could add or remove that other file in
                // selectedRoomFiles.
                holder.checkBox.setChecked(selectedRoomFiles.contains(fileUnit));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        holder.checkBox.setChecked(isChecked);
                        if (isChecked) {
                            // Ticking adds the row's own object and unticking removes it, so the
                            // list size is the number of ticked rows among those currently loaded.
                            selectedRoomFiles.add(fileUnit);
                        } else {
                            selectedRoomFiles.remove(fileUnit);
                        }

                        // Delete and move become active with at least one ticked row and grey out
                        // again when the last tick is removed.
                        if (selectedRoomFiles.size() > 0) {
                            deleteFileTxt.setTextColor(Color.parseColor("#21aeba"));
                            moveFileTxt.setTextColor(Color.parseColor("#21aeba"));
                            deleteFileTxt.setClickable(true);
                            moveFileTxt.setClickable(true);
                        } else {
                            deleteFileTxt.setTextColor(Color.parseColor("#999999"));
                            moveFileTxt.setTextColor(Color.parseColor("#999999"));
                            deleteFileTxt.setClickable(false);
                            moveFileTxt.setClickable(false);
                        }
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.more.setVisibility(View.VISIBLE);
            }

            // Folders get the folder icon and no size line; files pick an icon from their
            // filetype.
            if (TextUtils.isEmpty(fileUnit.url)) {
                holder.typeImage.setImageResource(R.drawable.ic_mine_file_directory);
                holder.fileSize.setVisibility(View.GONE);
            } else {
                String format = fileUnit.filetype;
                // filetype must be non-null here, since a switch on a null String throws
                // NullPointerException; types not listed fall to the unknown-file icon.
                switch (format) {
                    case "doc":
                    case "docx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_word);
                        break;
                    case "xls":
                    case "xlsx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_excel);
                        break;
                    case "ppt":
                    case "pptx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_ppt);
                        break;
                    case "pdf":
                        holder.typeImage.setImageResource(R.drawable.ic_file_pdf);
                        break;
                    case "txt":
                        holder.typeImage.setImageResource(R.drawable.ic_file_txt);
                        break;
                    case "bmp":
                    case "png":
                    case "jpeg":
                    case "jpg":
                        // Image types show their thumbnail instead of a fixed icon.
                        DisplayImage(holder.typeImage, fileUnit.thumb);
                        break;
                    case "mp3":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp3);
                        break;
                    case "mp4":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp4);
                        break;
                    case "rar":
                    case "zip":
                        holder.typeImage.setImageResource(R.drawable.ic_file_rar);
                        break;
                    case "html":
                        holder.typeImage.setImageResource(R.drawable.ic_file_html);
                        break;
                    default:
                        holder.typeImage.setImageResource(R.drawable.ic_file_unknow);
                }
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText(FileUtils.formatFileSize(fileUnit.bytes));
            }
            holder.fileName.setText(fileUnit.name);
            holder.fileSize.setText(FileUtils.formatFileSize(fileUnit.bytes));
            // Times are stored in seconds and multiplied by 1000 to get milliseconds; the pattern
            // prints a two-digit year, month and day.
            SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
            // The later of the two times is shown, for example updatetime 1500 with createtime
            // 1200 shows the update time, and equal values show the creation time.
            if (fileUnit.updatetime > fileUnit.createtime) {
                holder.fileTime.setText(formatter.format(new Date(fileUnit.updatetime * 1000L)));
            } else {
                holder.fileTime.setText(formatter.format(new Date(fileUnit.createtime * 1000L)));
            }
            // The "more" menu differs by row kind: folders get three actions and files get five,
            // and in each case the action is chosen by the tapped item's index.
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(fileUnit.url)) {
                        // Index 0 moves, 1 renames and 2 deletes the folder.
                        String[] items = new String[]{"移动", "重命名", "删除"};
                        new AlertDialog.Builder(HealthMeetingRoomUploadFilesActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, HealthMeetingRoomMoveFilesActivity.class);
                                    intent.putExtra("com.nu.extra.groupid", roomId);
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        if (TextUtils.isEmpty(fileUnit.url)) {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                        } else {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                            jsonObject.put("thumb", fileUnit.thumb);
                                            jsonObject.put("url", fileUnit.url);
                                            jsonObject.put("filetype", fileUnit.filetype);
                                            jsonObject.put("filename", fileUnit.name);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject);
                                    intent.putExtra("object", jsonArray.toString());
                                    startActivity(intent);
                                } else if (i == 1) {
                                    // The rename dialog is prefilled with the current name;
                                    // confirm sends the entry's JSON together with the new name,
                                    // and update reloads the list on success.
                                    editeDialog = new EditeDialog(HealthMeetingRoomUploadFilesActivity.this, new EditeDialog.DialogListener() {
                                        @Override
                                        public void ok(String str) {
                                            editeDialog.dismiss();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                if (TextUtils.isEmpty(fileUnit.url)) {
                                                    jsonObject.put("id", fileUnit.id);
                                                    jsonObject.put("createtime", fileUnit.createtime);
                                                    jsonObject.put("creatorid", fileUnit.creatorid);
                                                    jsonObject.put("realname", fileUnit.creatorname);
                                                } else {
                                                    jsonObject.put("id", fileUnit.id);
                                                    jsonObject.put("createtime", fileUnit.createtime);
                                                    jsonObject.put("creatorid", fileUnit.creatorid);
                                                    jsonObject.put("realname", fileUnit.creatorname);
                                                    jsonObject.put("thumb", fileUnit.thumb);
                                                    jsonObject.put("url", fileUnit.url);
                                                    jsonObject.put("filetype", fileUnit.filetype);
                                                    jsonObject.put("filename", fileUnit.name);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            RenameHealthMeetingRoomFileTask rhmrft = new RenameHealthMeetingRoomFileTask(roomId, 1, jsonObject, str);
                                            sendHttpTask(rhmrft);
                                        }

                                        @Override
                                        public void cancle() {
                                            editeDialog.dismiss();
                                        }
                                    });
                                    editeDialog.setTitle("重命名");
                                    editeDialog.setText(fileUnit.name);
                                    editeDialog.setConfirm("确定");
                                    editeDialog.setCancle("取消");
                                    editeDialog.setKeybordType(2);
                                    editeDialog.show();
                                } else if (i == 2) {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        if (TextUtils.isEmpty(fileUnit.url)) {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                        } else {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                            jsonObject.put("thumb", fileUnit.thumb);
                                            jsonObject.put("url", fileUnit.url);
                                            jsonObject.put("filetype", fileUnit.filetype);
                                            jsonObject.put("filename", fileUnit.name);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject);
                                    sendHttpTask(new DelHealthMeetingRoomFileTask(roomId, 1, jsonArray));
                                }
                            }
                        }).show();
                    } else {
                        // Index 0 forwards to a friend or group, 1 sends to a meeting room, 2
                        // moves, 3 renames and 4 deletes the file.
                        String[] items = new String[]{"发送给好友或群组", "发送至会议室", "移动", "重命名", "删除"};
                        new AlertDialog.Builder(HealthMeetingRoomUploadFilesActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    // A fresh message is built for each forward, with the current
                                    // user as creator and source and the file's url, name and
                                    // formatted size as content.
                                    MsgHtml msg = (MsgHtml) MsgFactory.newMsg(1, 5);
                                    msg.status = 0;
                                    msg.flags = 0;
                                    msg.msgCategory = 1;
                                    msg.createTime = System.currentTimeMillis();
                                    msg.createId = CommonUtils.getSelfInfo().userId;
                                    msg.srcType = 1;
                                    msg.createType = 1;
                                    msg.srcId = CommonUtils.getSelfInfo().userId;
                                    msg.setUrl(fileUnit.url);
                                    msg.setTitle(fileUnit.name);
                                    msg.setIcon("");
                                    msg.setIntro(FileUtils.formatFileSize(fileUnit.bytes));
                                    msg.setSize(fileUnit.bytes);
                                    forward(msg);
                                } else if (i == 1) {
                                    // Fills the shared htmlMsg and opens the room selector; the
                                    // destination is not set here but in onActivityResult once a
                                    // room is chosen.
                                    htmlMsg.status = 0;
                                    htmlMsg.flags = 0;
                                    htmlMsg.msgCategory = 2;
                                    htmlMsg.createTime = System.currentTimeMillis();
                                    htmlMsg.createId = CommonUtils.getSelfInfo().userId;
                                    htmlMsg.srcType = 2;
                                    htmlMsg.createType = 1;
                                    htmlMsg.setUrl(fileUnit.url);
                                    htmlMsg.setTitle(fileUnit.name);
                                    htmlMsg.setIcon("");
                                    htmlMsg.setIntro(FileUtils.formatFileSize(fileUnit.bytes));
                                    htmlMsg.setSize(fileUnit.bytes);
                                    Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, HealthMeetingRoomOfMineForSelectActivity.class);
                                    // Request code 3 routes the selector's result to the
                                    // message-sending branch of onActivityResult.
                                    startActivityForResult(intent, 3);
                                } else if (i == 2) {
                                    Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, HealthMeetingRoomMoveFilesActivity.class);
                                    intent.putExtra("com.nu.extra.groupid", roomId);
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        if (TextUtils.isEmpty(fileUnit.url)) {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                        } else {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                            jsonObject.put("thumb", fileUnit.thumb);
                                            jsonObject.put("url", fileUnit.url);
                                            jsonObject.put("filetype", fileUnit.filetype);
                                            jsonObject.put("filename", fileUnit.name);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject);
                                    intent.putExtra("object", jsonArray.toString());
                                    startActivity(intent);
                                } else if (i == 3) {
                                    editeDialog = new EditeDialog(HealthMeetingRoomUploadFilesActivity.this, new EditeDialog.DialogListener() {
                                        @Override
                                        public void ok(String str) {
                                            editeDialog.dismiss();
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                if (TextUtils.isEmpty(fileUnit.url)) {
                                                    jsonObject.put("id", fileUnit.id);
                                                    jsonObject.put("createtime", fileUnit.createtime);
                                                    jsonObject.put("creatorid", fileUnit.creatorid);
                                                    jsonObject.put("realname", fileUnit.creatorname);
                                                } else {
                                                    jsonObject.put("id", fileUnit.id);
                                                    jsonObject.put("createtime", fileUnit.createtime);
                                                    jsonObject.put("creatorid", fileUnit.creatorid);
                                                    jsonObject.put("realname", fileUnit.creatorname);
                                                    jsonObject.put("thumb", fileUnit.thumb);
                                                    jsonObject.put("url", fileUnit.url);
                                                    jsonObject.put("filetype", fileUnit.filetype);
                                                    jsonObject.put("filename", fileUnit.name);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            RenameHealthMeetingRoomFileTask rhmrft = new RenameHealthMeetingRoomFileTask(roomId, 1, jsonObject, str);
                                            sendHttpTask(rhmrft);
                                        }

                                        @Override
                                        public void cancle() {
                                            editeDialog.dismiss();
                                        }
                                    });
                                    editeDialog.setTitle("重命名");
                                    editeDialog.setText(fileUnit.name);
                                    editeDialog.setConfirm("确定");
                                    editeDialog.setCancle("取消");
                                    editeDialog.setKeybordType(2);
                                    editeDialog.show();
                                } else if (i == 4) {
                                    JSONArray jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        if (TextUtils.isEmpty(fileUnit.url)) {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                        } else {
                                            jsonObject.put("id", fileUnit.id);
                                            jsonObject.put("createtime", fileUnit.createtime);
                                            jsonObject.put("creatorid", fileUnit.creatorid);
                                            jsonObject.put("realname", fileUnit.creatorname);
                                            jsonObject.put("thumb", fileUnit.thumb);
                                            jsonObject.put("url", fileUnit.url);
                                            jsonObject.put("filetype", fileUnit.filetype);
                                            jsonObject.put("filename", fileUnit.name);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject);
                                    sendHttpTask(new DelHealthMeetingRoomFileTask(roomId, 1, jsonArray));
                                }
                            }
                        }).show();
                    }
                }
            });
            // Row taps do nothing in edit mode, so there only the checkbox changes state.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isEdit) {
                        if (TextUtils.isEmpty(fileUnit.url)) {
                            // Opening a folder starts a new instance of this same screen with the
                            // folder's id as pid, so each level of nesting is its own activity on
                            // the back stack.
                            Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, HealthMeetingRoomUploadFilesActivity.class);
                            intent.putExtra("com.nu.extra.groupid", roomId);
                            intent.putExtra("pid", fileUnit.id);
                            startActivity(intent);
                        } else {
                            // Image files open in the full-size image viewer by url.
                            if (fileUnit.filetype.equals("jpg") || fileUnit.filetype.equals("jpeg") || fileUnit.filetype.equals("bmp") || fileUnit.filetype.equals("png")) {
                                Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, BigImageActivity.class);
                                intent.putExtra("url", fileUnit.url);
                                startActivity(intent);
                            } else {
                                // Office documents open in HealthMeetingRoomWebViewActivity with
                                // their type passed as "FILETYPE"; every other file type falls
                                // through to the general WebViewActivity.
                                if (fileUnit.filetype.equals("doc") || fileUnit.filetype.equals("docx") || fileUnit.filetype.equals("xls") || fileUnit.filetype.equals("xlsx") || fileUnit.filetype.equals("ppt") || fileUnit.filetype.equals("pptx")) {
                                    Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, HealthMeetingRoomWebViewActivity.class);
                                    intent.putExtra("com.nu.extra.url", fileUnit.url);
                                    intent.putExtra("com.nu.extra.title", fileUnit.name);
                                    intent.putExtra("FILETYPE", fileUnit.filetype);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(HealthMeetingRoomUploadFilesActivity.this, WebViewActivity.class);
                                    intent.putExtra("com.nu.extra.url", fileUnit.url);
                                    intent.putExtra("TITLE", fileUnit.name);
                                    intent.putExtra("SIZE", fileUnit.bytes);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            // The long-press menu is offered in both normal and edit mode and on folders too;
            // index 0 deletes, and index 1 downloads only when the row is a file.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String[] items = new String[]{"删除", "下载"};
                    new AlertDialog.Builder(HealthMeetingRoomUploadFilesActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    if (TextUtils.isEmpty(fileUnit.url)) {
                                        jsonObject.put("id", fileUnit.id);
                                        jsonObject.put("createtime", fileUnit.createtime);
                                        jsonObject.put("creatorid", fileUnit.creatorid);
                                        jsonObject.put("realname", fileUnit.creatorname);
                                    } else {
                                        jsonObject.put("id", fileUnit.id);
                                        jsonObject.put("createtime", fileUnit.createtime);
                                        jsonObject.put("creatorid", fileUnit.creatorid);
                                        jsonObject.put("realname", fileUnit.creatorname);
                                        jsonObject.put("thumb", fileUnit.thumb);
                                        jsonObject.put("url", fileUnit.url);
                                        jsonObject.put("filetype", fileUnit.filetype);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                jsonArray.put(jsonObject);
                                sendHttpTask(new DelHealthMeetingRoomFileTask(roomId, 1, jsonArray));
                            } else if (i == 1 && !TextUtils.isEmpty(fileUnit.url)) {
                                // jpeg, jpg and bmp are saved straight to the gallery; png is not
                                // in this list, so png files take the FileDownloader path like
                                // other types.
                                if (fileUnit.filetype.equals("jpeg") || fileUnit.filetype.equals("jpg") || fileUnit.filetype.equals("bmp")) {
                                    if (!TextUtils.isEmpty(fileUnit.url)) {
                                        new GalleryHelper().saveNetImage2Gallery(fileUnit.url);
                                    }
                                } else {
                                    // Progress callbacks show the dialog and update it, and
                                    // finishing dismisses it and shows a toast; a failure only
                                    // shows the error code.
                                    FileDownloader.FileDownListener listener = new FileDownloader.FileDownListener() {
                                        @Override
                                        public void onDownFinish(File file) {
                                            progressDialog.dismiss();
                                            toast("下载完成");
                                        }

                                        @Override
                                        public void onProgress(int progress) {
                                            progressDialog.show();
                                            progressDialog.setProgress(progress);
                                        }

                                        @Override
                                        public void onDownloadFialed(int errorCode) {
                                            toast("下载失败，错误代码" + errorCode);
                                        }
                                    };
                                    // The file is downloaded from its url under its displayed
                                    // name.
                                    FileDownloader fileDownloader = FileDownloader.createInstance(listener, getBaseContext());
                                    fileDownloader.download(fileUnit.url, fileUnit.name);
                                }
                            }
                        }
                    }).show();

                    // Returning true consumes the long press.
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        CheckBox checkBox;
        ImageView typeImage;
        TextView fileName;
        TextView fileSize;
        TextView fileTime;
        ImageView more;
    }

    /**
     * Holds a record with creator, group, status and time fields plus a list of ImageUnit
     * attachments.
     */
    public static class RoomFileUnit {
        public int id;
        public int fileCreaterId;
        public int type;
        public int groupId;
        public int status;
        public String desc;
        public long creatTime;
        public long updateTime;
        public String createrPhoto;
        public String createrName;
        public ArrayList<ImageUnit> files = new ArrayList<ImageUnit>();

    }

    /**
     * Describes one attached file by name, size, url, thumbnail and type.
     */
    public static class ImageUnit {
        public String fileName;
        public long fileBytes;
        public String fileUrl;
        public String fileThumb;
        public String fileType;
    }

    /**
     * One row of the listing as returned by the list task. An empty url marks a folder; createtime
     * and updatetime are in seconds, and without an equals override, selection checks compare
     * instances.
     */
    public static class RoomFile {
        public int id;
        public long createtime;
        public long updatetime;
        public int creatorid;
        public String creatorname;
        public String name;
        public long bytes;
        public String thumb;
        public String url;
        public String filetype;
    }

}
