/*
 * Lists one folder of a meeting room's files and lets the user pick the destination folder for a
 * move that the caller has prepared. The room id, the folder id pid and a JSON array text arrive
 * as intent extras. GetHealthMeetingRoomFileList2Task fills the list page by page, and update()
 * receives every reply. Tapping a folder row reopens this screen one level down, and tapping a
 * file opens a viewer. The move button sends MoveHealthMeetingRoomFileTask for the current pid and
 * closes the screen on success, and a new folder can be created here, after which the list
 * reloads.
 */
package com.melnetor.swm.discovery.HealthMeetingRoom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.http.AddHealthMeetingRoomFolderTask;
import com.melnetor.swm.http.GetHealthMeetingRoomFileList2Task;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.MoveHealthMeetingRoomFileTask;
import com.melnetor.swm.http.UploadTask;
import com.melnetor.swm.message.activity.BigImageActivity;
import com.melnetor.swm.mine.FileUtils;
import com.melnetor.swm.utils.EditeDialog;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as both the pull-to-refresh and load-more listener and the row click listener of its own
 * XListView.
 */
public class HealthMeetingRoomMoveFilesActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private Context context;

    /**
     * Rows that FileAdapter shows, in list order; each successful page is appended, and the list
     * is emptied when a page-1 reply arrives or on pull-to-refresh.
     */
    private ArrayList<HealthMeetingRoomUploadFilesActivity.RoomFile> roomFileUnits = new ArrayList<>();

    private XListView fileListView;

    private TextView moveTxt;

    private int roomId;

    /**
     * Id of the folder being listed, 0 when the extra is absent; it goes with every list,
     * create-folder and move request.
     */
    private int pid;

    private GetHealthMeetingRoomFileList2Task ghmrflt2;

    /**
     * Number of the last requested list page, starting at 1; update() reads it to decide whether a
     * reply replaces the rows or is appended.
     */
    private int page=1;

    private UploadTask uploadTask;

    private EditeDialog editeDialog;

    private FileAdapter fileAdapter;

    /**
     * JSON array text from the intent; it is passed on unchanged when opening a subfolder and is
     * parsed only when the move is sent.
     */
    private String object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_move_file);
        hideLeftBtn();
        setHeaderTitle("移动文件");
        setRightBtnTxt("取消");
        context=getBaseContext();
        roomId = getIntent().getIntExtra("com.nu.extra.groupid", 0);
        pid=getIntent().getIntExtra("pid",0);
        object=getIntent().getStringExtra("object");
        // Without a room id, setup stops here, before the list and the buttons are wired.
        if (roomId == 0) {
            return;
        }
        fileListView= (XListView) findViewById(R.id.xListView);
        fileListView.setXListViewListener(this);
        fileListView.setPullRefreshEnable(true);
        fileListView.setPullLoadEnable(true);
        moveTxt= (TextView) findViewById(R.id.move);
        moveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the text does not parse, the exception is only printed and js is still null
                // when the task is built.
                JSONArray js = null;
                try {
                    js = new JSONArray(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The move targets pid, the folder this screen lists, so the user opens the
                // destination folder before pressing it; update() handles the reply.
                sendHttpTask(new MoveHealthMeetingRoomFileTask(roomId, 1, pid, js));
            }
        });
        fileAdapter=new FileAdapter();
        fileListView.setAdapter(fileAdapter);
        fileListView.setPullLoadEnable(true);
        fileListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and reloads the list from the first page, replacing the rows
        // loaded so far.
        freshView();
    }

    /**
     * Requests page 1 without emptying the rows, so the old rows stay on screen until the reply
     * arrives and update() clears them because page is 1. Unlike onRefresh, it does not turn
     * pull-to-load back on.
     */
    private void freshView() {
        page=1;
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId,1,pid,20,1);
        ghmrflt2.setPage(page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void onRefresh() {
        // Empties the rows at once, unlike freshView, and turns pull-to-load back on in case an
        // earlier empty page turned it off.
        roomFileUnits.clear();
        fileAdapter.notifyDataSetChanged();
        fileListView.setPullLoadEnable(true);
        page=1;
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId,1,pid,20,1);
        ghmrflt2.setPage(page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent, and a failed load steps it back in
        // update().
        page++;
        ghmrflt2 = new GetHealthMeetingRoomFileList2Task(roomId,1,pid,20,1);
        ghmrflt2.setPage(page);
        sendHttpTask(ghmrflt2);
    }

    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);
        finish();
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetHealthMeetingRoomFileList2Task) {
            // Replies to both the page-1 reload and load-more arrive here, and page tells them
            // apart: a page-1 reply replaces the rows, and any later page is appended.
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                fileListView.setVisibility(View.VISIBLE);
                if (page == 1) {
                    roomFileUnits.clear();
                }
                GetHealthMeetingRoomFileList2Task ghmrfl2t = (GetHealthMeetingRoomFileList2Task) task;
                // An empty page is taken as the end of the data and turns off pull-to-load
                // until onRefresh turns it back on.
                if (ghmrfl2t.roomFileArray.size() == 0) {
                    fileListView.setPullLoadEnable(false);
                }
                // Both spinners are stopped, whichever gesture started the request.
                fileListView.stopRefresh();
                fileListView.stopLoadMore();
                roomFileUnits.addAll(ghmrfl2t.roomFileArray);
                fileAdapter.notifyDataSetChanged();
            }
            else {
                // Steps page back so the next load-more asks for the failed page again; page 1 is
                // never lowered. For example, if page 3 fails, page goes back to 2 and the next
                // pull requests 3 again.
                if (page > 1) {
                    page--;
                }
                fileListView.stopRefresh();
                fileListView.stopLoadMore();
            }
        }
        else if (task instanceof AddHealthMeetingRoomFolderTask){
            if (task.getResultCode()==HttpTask.ResultCode.OK){
                // Reloads from page 1 so the new folder appears in this folder's list.
                freshView();
            }
            else {
                toastL(task.getErrorMsg());
            }
        }
        else if (task instanceof MoveHealthMeetingRoomFileTask){
            if (task.getResultCode()==HttpTask.ResultCode.OK){
                // A successful move closes the screen; the list is not reloaded.
                finish();
            }
            else {
                toastL(task.getErrorMsg());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one, so position 1 maps to index 0 of roomFileUnits.
        HealthMeetingRoomUploadFilesActivity.RoomFile roomFile = roomFileUnits.get(position-1);
        // An empty url marks a folder, the same test getView uses to pick the folder icon.
        if (TextUtils.isEmpty(roomFile.url)){
            // Reopens this screen with the folder's id as pid and the same object text, then
            // finishes the current screen, so Back does not return to the parent level.
            Intent intent=new Intent(this,HealthMeetingRoomMoveFilesActivity.class);
            intent.putExtra("com.nu.extra.groupid",roomId);
            intent.putExtra("pid",roomFile.id);
            intent.putExtra("object",object);
            startActivity(intent);
            finish();
        }
        else if (roomFile.filetype.equals("jpg")||roomFile.filetype.equals("jpeg")||roomFile.filetype.equals("bmp")||roomFile.filetype.equals("png")){
            Intent intent= new Intent(this,BigImageActivity.class);
            intent.putExtra("url",roomFile.url);
            intent.putExtra("object",object);
            startActivity(intent);
        }
        else if (roomFile.filetype.equals("doc")||roomFile.filetype.equals("docx")||roomFile.filetype.equals("xls")||roomFile.filetype.equals("xlsx")||roomFile.filetype.equals("ppt")||roomFile.filetype.equals("pptx")){
            Intent intent=new Intent(this,HealthMeetingRoomWebViewActivity.class);
            intent.putExtra("com.nu.extra.url",roomFile.url);
            intent.putExtra("com.nu.extra.title",roomFile.name);
            intent.putExtra("FILETYPE",roomFile.filetype);
            startActivity(intent);
        }
        else {
            Intent intent=new Intent(this, WebViewActivity.class);
            intent.putExtra("com.nu.extra.url", roomFile.url);
            intent.putExtra("TITLE", roomFile.name);
            startActivity(intent);
        }
    }

    /**
     * Builds each row from roomFileUnits by position; getItem and getItemId return no data.
     */
    private class FileAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return roomFileUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            // On first use the row is inflated and its child views are cached in a ViewHolder
            // stored as the tag; recycled rows reuse that holder.
            if (convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_file, null);
                viewHolder.typeImage= (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.fileName= (TextView) convertView.findViewById(R.id.fileName);
                viewHolder.fileSize= (TextView) convertView.findViewById(R.id.fileSize);
                viewHolder.fileTime= (TextView) convertView.findViewById(R.id.fileTime);
                viewHolder.more= (ImageView) convertView.findViewById(R.id.more);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder= (ViewHolder) convertView.getTag();
            }

            HealthMeetingRoomUploadFilesActivity.RoomFile roomFile=roomFileUnits.get(position);
            // Folders get the directory icon and hide the size; files get an icon by type and show
            // their formatted size.
            if (TextUtils.isEmpty(roomFile.url)){
                viewHolder.typeImage.setImageResource(R.drawable.ic_mine_file_directory);
                viewHolder.fileSize.setVisibility(View.GONE);
            }
            else {
                switch (roomFile.filetype) {
                    case "ppt":
                    case "pptx":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_ppt);
                        break;

                    case "xls":
                    case "xlsx":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_excel);
                        break;

                    case "doc":
                    case "docx":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_word);
                        break;

                    case "pdf":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_pdf);
                        break;

                    case "rar":
                    case "zip":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_rar);
                        break;

                    case "html":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_html);
                        break;

                    case "txt":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_txt);
                        break;

                    case "mp3":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_mp3);
                        break;

                    case "mp4":
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_mp4);
                        break;

                    case "jpg":
                    case "jpeg":
                    case "bmp":
                    case "png":
                        // Image files show their thumbnail in place of a fixed icon.
                        DisplayImage(viewHolder.typeImage,roomFile.thumb);
                        break;


                    default:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_file_unknow);
                }
                viewHolder.fileSize.setVisibility(View.VISIBLE);
                viewHolder.fileSize.setText(FileUtils.formatFileSize(roomFile.bytes));
            }
            viewHolder.fileName.setText(roomFile.name);
            viewHolder.fileSize.setText(FileUtils.formatFileSize(roomFile.bytes));
            SimpleDateFormat format=new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
            // Shows the later of the two timestamps, multiplied by 1000 because Date takes
            // milliseconds; a stored 86400 becomes 86,400,000 ms.
            if (roomFile.updatetime>roomFile.createtime){
                viewHolder.fileTime.setText(format.format(new Date(roomFile.updatetime*1000l)));
            }
            else {
                viewHolder.fileTime.setText(format.format(new Date(roomFile.createtime*1000l)));
            }
            // The more button is hidden on every row of this picker.
            viewHolder.more.setVisibility(View.GONE);
            return convertView;
        }
    }

    private class ViewHolder{
        ImageView typeImage;
        TextView fileName;
        TextView fileSize;
        TextView fileTime;
        ImageView more;
    }

    public void addNewDireCtory(View view) {
        // The ok callback dismisses the dialog and asks the server to create a folder with the
        // typed name inside the current pid; update() reloads the list when that succeeds.
        editeDialog=new EditeDialog(this, new EditeDialog.DialogListener() {
            @Override
            public void ok(String txt) {
                editeDialog.dismiss();
                sendHttpTask(new AddHealthMeetingRoomFolderTask(roomId,1,pid,txt));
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
    }

}
