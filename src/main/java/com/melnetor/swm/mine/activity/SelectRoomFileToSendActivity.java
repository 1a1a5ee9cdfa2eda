/*
 * Lets the user pick a meeting-room file and return it to the caller as an activity result,
 * browsing folders one level per screen. Each resume requests page 1 of the listing for the room
 * and parent id taken from the Intent, and update() fills roomFileUnits, which FilesAdapter
 * renders. Pull-to-refresh and load-more send the same request with a different page. Tapping a
 * folder starts another instance of this activity for that folder. A file chosen at any depth is
 * handed back through onActivityResult, screen by screen, until it reaches the first caller with
 * size, title, desc and url extras.
 */
package com.melnetor.swm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.discovery.HealthMeetingRoom.HealthMeetingRoomUploadFilesActivity.RoomFile;
import com.melnetor.swm.http.GetHealthMeetingRoomFileList2Task;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.mine.FileUtils;
import com.daltenex.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectRoomFileToSendActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView fileListView;
    private GetHealthMeetingRoomFileList2Task roomFileTask;
    private FilesAdapter fileAdapter;
    private int roomId;
    private int pid;
    /**
     * Page number of the last request; update() treats 1 as a fresh listing that replaces
     * roomFileUnits, and onLoadMore advances it before sending.
     */
    private int page = 1;
    private TextView hintTxt;
    /**
     * Rows shown by FilesAdapter, built up across pages; an entry with an empty url is drawn and
     * handled as a folder.
     */
    private ArrayList<RoomFile> roomFileUnits = new ArrayList<RoomFile>();
    /**
     * Copy of the file chosen in a child folder screen, kept only long enough to forward it in
     * onActivityResult.
     */
    private long _size;
    private String _title;
    private String _desc;
    private String _url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_room_files);
        setHeaderTitle("我的文件");
        hintTxt = (TextView) findViewById(R.id.hintTxt);
        // Both ids are 0 when the extras are absent; child screens get the same room id with pid
        // set to the tapped folder's id.
        roomId = this.getIntent().getIntExtra("com.nu.extra.groupid", 0);
        pid = getIntent().getIntExtra("pid", 0);
        fileListView = (XListView) findViewById(R.id.xListView);
        fileListView.setXListViewListener(this);
        // The adapter is attached to the list only in update(), after the first successful
        // response.
        fileAdapter = new FilesAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from a child folder screen. The reload
        // starts again from page 1.
        freshlist();

    }

    private void freshlist() {
        // Builds the same request as onRefresh and onLoadMore, starting again at page 1.
        // update() clears the list only when page is 1.
        page = 1;
        roomFileTask = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        roomFileTask.setPage(page);
        sendHttpTask(roomFileTask);
    }

    /**
     * Click handling captures each row's RoomFile inside its listeners, so it does not go through
     * getItem or getItemId.
     */
    private class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return roomFileUnits.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View viewHolder = convertView;
            // Rows are recycled, so the holder made with a new view is stored as its tag and
            // fetched again on reuse.
            if (viewHolder == null) {
                holder = new ViewHolder();
                viewHolder = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_mine_select_file, null);
                holder.typeImage = (ImageView) viewHolder.findViewById(R.id.avatar);
                holder.fileName = (TextView) viewHolder.findViewById(R.id.fileName);
                holder.fileSize = (TextView) viewHolder.findViewById(R.id.fileSize);
                holder.fileTime = (TextView) viewHolder.findViewById(R.id.fileTime);
                holder.fileSend = (TextView)viewHolder.findViewById(R.id.send);
                viewHolder.setTag(holder);
            } else {
                holder = (ViewHolder) viewHolder.getTag();
            }
            final RoomFile fileUnit = roomFileUnits.get(position);
            // Icon and visibilities are set again in both branches because a recycled row may
            // still show a folder or file drawn there before.
            if (TextUtils.isEmpty(fileUnit.url)) {
                holder.typeImage.setImageResource(R.drawable.ic_mine_file_directory);
                holder.fileSize.setVisibility(View.GONE);
                holder.fileSend.setVisibility(View.GONE);
            } else {
            	holder.fileSend.setVisibility(View.VISIBLE);
                switch (fileUnit.filetype) {
                    case "pdf":
                        holder.typeImage.setImageResource(R.drawable.ic_file_pdf);
                        break;
                    case "doc":
                    case "docx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_word);
                        break;
                    case "ppt":
                    case "pptx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_ppt);
                        break;
                    case "xls":
                    case "xlsx":
                        holder.typeImage.setImageResource(R.drawable.ic_file_excel);
                        break;
                    case "jpg":
                    case "jpeg":
                    case "bmp":
                    case "png":
                        // Image files show their own thumbnail through DisplayImage instead of a
                        // fixed type icon.
                        DisplayImage(holder.typeImage, fileUnit.thumb);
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
                    case "mp3":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp3);
                        break;
                    case "mp4":
                        holder.typeImage.setImageResource(R.drawable.ic_file_mp4);
                        break;
                    default:
                        holder.typeImage.setImageResource(R.drawable.ic_file_unknow);
                        break;
                }
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText(FileUtils.formatFileSize(fileUnit.bytes));
            }
            holder.fileName.setText(fileUnit.name);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // updatetime is in seconds; multiplying by 1000L gives the milliseconds Date expects
            // and keeps the product in long, e.g. 86400 becomes 86400000, one day after the epoch,
            // shown in the device's time zone.
            holder.fileTime.setText(sdf.format(new Date(fileUnit.updatetime * 1000L)));

            // Listeners are replaced on every bind so each captures the RoomFile at the row's
            // current position, not the one it held before recycling.
            holder.fileSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent();
                    // desc is the same byte count formatted for display, so the caller gets both
                    // the raw size and this text.
                    intent.putExtra("size",fileUnit.bytes);
                    intent.putExtra("title",fileUnit.name);
                    intent.putExtra("desc",FileUtils.formatFileSize(fileUnit.bytes));
                    intent.putExtra("url",fileUnit.url);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

            // Only folders react to a row tap; for a file this listener does nothing and the send
            // button is the way to choose it.
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击文件夹，进入二级目录
                    if (TextUtils.isEmpty(fileUnit.url)) {
                        Intent intent = new Intent(SelectRoomFileToSendActivity.this,
                                SelectRoomFileToSendActivity.class);
                        intent.putExtra("com.nu.extra.groupid", roomId);
                        intent.putExtra("pid", fileUnit.id);
                        // Request code 122 is what onActivityResult checks to recognise a pick
                        // made in a child screen.
                        startActivityForResult(intent,122);
                    }
                }
            });
            return viewHolder;
        }
    }

    private class ViewHolder {
        ImageView typeImage;
        TextView fileName;
        TextView fileSize;
        TextView fileTime;
        TextView fileSend;
    }

    @Override
    public void onRefresh() {
        // Unlike freshlist, the old rows are cleared here before the reply arrives.
        roomFileUnits.clear();
        page = 1;
        roomFileTask = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        roomFileTask.setPage(page);
        sendHttpTask(roomFileTask);
    }

    @Override
    public void onLoadMore() {
        roomFileTask = new GetHealthMeetingRoomFileList2Task(roomId, 1, pid, 20, 0);
        // Pre-increment: from page 1 this requests page 2, and page keeps the new value so
        // update() appends instead of clearing.
        roomFileTask.setPage(++page);
        sendHttpTask(roomFileTask);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returns RESULT_OK only together with a chosen file, so this screen
        // forwards the same four extras and closes too, letting a pick made several folders deep
        // unwind to the first caller.
        if(requestCode==122&&resultCode==RESULT_OK){
            _size = data.getLongExtra("size",0);
            _title = data.getStringExtra("title");
            _desc = data.getStringExtra("desc");
            _url = data.getStringExtra("url");
            Intent result = new Intent();
            result.putExtra("size",_size);
            result.putExtra("title",_title);
            result.putExtra("desc",_desc);
            result.putExtra("url",_url);
            setResult(RESULT_OK,result);
            finish();

        }
    }

    @Override
    public void update(HttpTask http) {
        super.update(http);
        if (http instanceof GetHealthMeetingRoomFileList2Task) {
            if (http.getResultCode() == HttpTask.ResultCode.OK) {
                // Nothing held and nothing received means there is no content, so the hint
                // replaces the list.
                if (roomFileUnits.size() == 0 && ((GetHealthMeetingRoomFileList2Task) http).roomFileArray.size() == 0) {
                    hintTxt.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                    return;
                }
                hintTxt.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
                // Clearing here, after the reply, lets freshlist keep the old rows on screen while
                // page 1 reloads.
                if (page==1) roomFileUnits.clear();

                // An empty page means the listing has ended, so load-more is switched off.
                if (((GetHealthMeetingRoomFileList2Task) http).roomFileArray.size() == 0)
                    fileListView.setPullLoadEnable(false);
                fileListView.stopRefresh();
                fileListView.stopLoadMore();

                roomFileUnits.addAll(((GetHealthMeetingRoomFileList2Task) http).roomFileArray);
                // Setting the adapter again makes the list rebuild its rows from the updated
                // roomFileUnits.
                fileListView.setAdapter(fileAdapter);
            }
        }

    }


}
