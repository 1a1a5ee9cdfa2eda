/*
 * Lets the user pick one member of a group and returns that member's real name and id to the
 * caller. onCreate reads the group id from the intent and requests the member list. update
 * receives the list, removes the signed-in user with deleteSelf and binds what is left to the
 * adapter. Typing in the search box filters the loaded list into guolvusers, and tapping the
 * search label brings back the full list. Each time the shown list changes, the item click
 * listener is replaced, so that positions index the same list the adapter is displaying.
 */
package com.melnetor.swm.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.common.PreferenceHelper;
import com.melnetor.swm.http.GetGroupUsersTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.model.User;

import java.util.ArrayList;

public class HintSelectUserActivity extends BaseActivity
{
    private ListView userList;
    /**
     * Starts as an empty placeholder; update later replaces this reference with the task's own
     * list.
     */
    public ArrayList<User> users = new ArrayList<User>();
    /**
     * Rebuilt on each text change. The adapter is handed this same list object, so clearing and
     * refilling it changes what the adapter shows after the next notify.
     */
    public ArrayList<User> guolvusers = new ArrayList<User>();
    private GroupUserAdapter adapter = new GroupUserAdapter();
    private EditText searchEdit;
    private TextView searchText;
    private InputMethodManager imm;
    /**
     * Signed-in user's id, read from preferences and used only to drop that user from the member
     * list.
     */
    private int myid;
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint_select_user);

		setHeaderTitle("选择提醒的人");
        setLeftBtnTxt("取消");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        myid = PreferenceHelper.getInt("com.veltefen.xuser.userid");
        // If the GROUPID extra is missing, 0 is used and is still sent as the group id.
        int groupid = getIntent().getIntExtra("GROUPID",0);

        initView();
        // The list stays empty until update handles this task's reply.
        sendHttpTask(new GetGroupUsersTask(groupid));
    }

	private void initView()
	{
        userList = (ListView) findViewById(R.id.listview);
        userList.setAdapter(adapter);

        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchText = (TextView) findViewById(R.id.searchTxt);

        // The search label is visible only while the input has focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    searchText.setVisibility(View.VISIBLE);
                else
                    searchText.setVisibility(View.GONE);

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // The same list is reused instead of allocating a new one. contains with an empty
                // string is true, so erasing the text puts every loaded user back; with three
                // users and text "", all three are added.
                guolvusers.clear();
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).realName.contains(s.toString())) {
                        guolvusers.add(users.get(i));
                    }
                }
                adapter.setData(guolvusers);
                adapter.notifyDataSetChanged();
                // A new listener is needed because the adapter now shows guolvusers, so position 0
                // must map to guolvusers.get(0) rather than users.get(0).
                userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent intent = new Intent();
                        intent.putExtra("NAME", guolvusers.get(position).realName);
                        intent.putExtra("ID",""+guolvusers.get(position).userId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        // Tapping the label ends the search: it hides itself and the keyboard and rebinds the full
        // list, but the typed text stays in the box.
        searchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchText.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                adapter.setData(users);
                adapter.notifyDataSetChanged();
                userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent intent = new Intent();
                        intent.putExtra("NAME", users.get(position).realName);
                        intent.putExtra("ID",""+users.get(position).userId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });


	}

    @Override
    public void update(HttpTask task) {
        super.update(task);
        // Only the member-list reply is handled here; other tasks go no further than the base
        // class.
        if (task instanceof GetGroupUsersTask) {
            cancelPd();
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // The task's list becomes the new full list; deleteSelf edits it in place and
                // returns the same object.
                users = ((GetGroupUsersTask)task).userList;
                users = deleteSelf(users);
                adapter.setData(users);
                adapter.notifyDataSetChanged();
                userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent intent = new Intent();
                        intent.putExtra("NAME", users.get(position).realName);
                        intent.putExtra("ID",""+users.get(position).userId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                // On failure the list is left as it was and the server's error message is shown.
                toast(task.getErrorMsg());
            }
        }
    }

    /**
     * Cancel still finishes with RESULT_OK and sets both extras to empty strings, so callers
     * recognise a cancel by the empty values rather than by the result code.
     */
    @Override
    public void leftTxtBtnClick(View v) {
        super.leftTxtBtnClick(v);
        Intent intent = new Intent();
        intent.putExtra("NAME", "");
        intent.putExtra("ID","");
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Walks forward by index and removes any user whose userId equals myid, changing and returning
     * the list passed in.
     */
    public ArrayList<User> deleteSelf(ArrayList<User> users)
    {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).userId == myid) {
                users.remove(i);
            }
        }
        return users;
    }
    /**
     * getItem and getItemId return placeholders; every click handler reads its backing list by
     * position instead.
     */
    private class GroupUserAdapter extends BaseAdapter
    {
        private ArrayList<User> sList;

        public void setData(ArrayList<User> sList) {
            this.sList = sList;
        }

        @Override
        public int getCount() {
            // Before setData is first called the list is null, which counts as zero rows.
            return sList == null ? 0 : sList.size();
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
            User u = sList.get(position);
            View view = convertView;
            // A row is inflated only when the list view has no recycled row to reuse.
            if (convertView == null) {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_group_user, null);
            }

            ImageView headIcon = (ImageView) view.findViewById(R.id.avatar);
            TextView userName = (TextView) view.findViewById(R.id.name);
            // The image loader runs only for a non-empty avatar address.
            if (!TextUtils.isEmpty(u.avatar)) {
                DisplayImage(headIcon,u.avatar);
            }
            userName.setText(u.realName);


            return view;
        }
    }
}
