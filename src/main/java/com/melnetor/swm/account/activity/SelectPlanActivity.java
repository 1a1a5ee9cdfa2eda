/*
 * Lists plans fetched by an HTTP task, lets the user tick any number of them, and pushes the
 * chosen plan ids to the receivers given in the "receivers_id" extra. The fetch starts in
 * onCreate. When it returns OK, its JSON array backs a list adapter that keeps the ticked ids in
 * its own list and refreshes a count label on every toggle. Tapping the bottom layout joins those
 * ids into a bracketed, comma-separated string and sends it; an OK reply shows a toast and closes
 * the screen.
 */
package com.melnetor.swm.account.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.GetSolutionsTask;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SendSolutionTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltenex.widgets.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlanActivity extends BaseActivity implements View.OnClickListener {

    private XListView xListView;
    private SelectPlanAdapter selectPlanAdapter;
    private TextView selectPlanNum;
    private LinearLayout pushLayout;
    /**
     * Read once from the intent as a single string and passed unchanged to the send task.
     */
    private String receiversIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plan);
        setHeaderTitle("选择方案");
        receiversIds = getIntent().getStringExtra("receivers_id");
        selectPlanNum = (TextView)findViewById(R.id.patient_num);
        xListView = (XListView)findViewById(R.id.xlist);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        pushLayout = (LinearLayout)findViewById(R.id.nextLayout);
        pushLayout.setOnClickListener(this);
        // The adapter exists only after this task returns OK; before that, tapping the push layout
        // does nothing.
        sendHttpTask(new GetSolutionsTask());
    }

    @Override
    public void update(HttpTask task) {
        super.update(task);
        if (task instanceof GetSolutionsTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                // A new adapter starts with an empty id list, so the count begins from nothing.
                selectPlanAdapter = new SelectPlanAdapter(((GetSolutionsTask)task).solutionAry);
                xListView.setAdapter(selectPlanAdapter);
            }
        } else if (task instanceof SendSolutionTask) {
            if (task.getResultCode() == HttpTask.ResultCode.OK) {
                toast("推送成功");
                finish();
            }
        }
    }

    private class SelectPlanAdapter extends BaseAdapter {
        private JSONArray jsonArray;
        /**
         * Ids of ticked plans in tap order; the contains checks before add keep each id in the
         * list at most once.
         */
        private ArrayList<String> idList = new ArrayList<String>();

        private SelectPlanAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // The row count comes straight from the JSON array; getItem and getItemId return fixed
            // values, so rows are bound by position only.
            return jsonArray.length();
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
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(SelectPlanActivity.this).inflate(R.layout.item_select_plan, null);
                vh.checkBox = (CheckBox) convertView.findViewById(R.id.chk);
                vh.rImage = (RoundedImageView)convertView.findViewById(R.id.plan_image);
                // Row views are recycled, so the check box state is restored from idList for
                // each plan below.
                vh.rImage.setCornerRadius(88);
                vh.planName = (TextView)convertView.findViewById(R.id.plan_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            try {
                // If a row's JSON lacks "thumb" or "title" the getter throws, the catch logs it,
                // and the row is returned with only the fields bound before the throw.
                final JSONObject object = jsonArray.getJSONObject(position);
                DisplayImage(vh.rImage, object.getString("thumb"));
                vh.planName.setText(object.getString("title"));
                // optString returns an empty string when "id" is missing, so this lookup does not
                // throw.
                vh.checkBox.setChecked(idList.contains(object.optString("id")));
                // The final copy lets the click listener reach this row's holder.
                final ViewHolder vh1 = vh;

                // tapping the row toggles the check box and the selected plan id
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(idList.contains(object.optString("id"))){
                            vh1.checkBox.setChecked(false);
                            try {
                                if(idList.contains(object.getString("id"))){
                                    idList.remove(object.getString("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            vh1.checkBox.setChecked(true);
                            try {
                                if(!idList.contains(object.getString("id"))){
                                    idList.add(object.getString("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // After each toggle the count label shows how many ids are ticked.
                        freshHeadHint(idList);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private void freshHeadHint(ArrayList<String> idList) {
        selectPlanNum.setText(""+idList.size());
    }

    private class ViewHolder {
        CheckBox checkBox;
        RoundedImageView rImage;
        TextView planName;
    }

    @Override
    public void onClick(View v) {
        if(v == pushLayout && selectPlanAdapter != null){
            // Builds the array text by hand with the ids unquoted: ids 3 and 7 give "[3,7," and
            // the trailing comma is then replaced by "]" to give "[3,7]".
            String solutionIds = "[";
            for (int x=0; x<selectPlanAdapter.idList.size(); x++) {
                solutionIds = solutionIds + selectPlanAdapter.idList.get(x)+",";
            }

            // With no ids the string is just "[" with length 1, so the else branch yields "[]".
            if(solutionIds.length() > 1){
                solutionIds = solutionIds.substring(0,solutionIds.length()-1)+"]";
            }else{
                solutionIds = "[]";
            }
            SendSolutionTask solutionTask = new SendSolutionTask();
            solutionTask.setReceiverId(receiversIds);
            solutionTask.setSolutionId(solutionIds);
            sendHttpTask(solutionTask);
        }
    }
}
