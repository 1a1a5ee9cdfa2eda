/*
 * Lets the user pick diseases from a server list and then opens a web page built from the chosen
 * ids. onCreate sends GetDiseaseListTask, and update() adds a toggle button for each entry whose
 * id is not "1"; each button adds or removes its id in idArray. The separate noDisease button
 * stands for id "1": it resets idArray to just "1" and greys every list button. The right header
 * button turns idArray into a bracketed list and opens WebViewActivity with it.
 */
package com.melnetor.swm.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.melnetor.swm.R;
import com.melnetor.swm.account.WordWrapView;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.activity.WebViewActivity;
import com.melnetor.swm.common.CommonUtils;
import com.melnetor.swm.http.GetDiseaseListTask;
import com.melnetor.swm.http.HttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserDiseaseActivity extends BaseActivity {
    private WordWrapView diseaseLayout;
    private Button noDisease;

    private JSONArray diseaseListArray = new JSONArray();
    /**
     * Selected ids, where "1" means the no-disease choice; a highlighted button text (#21aeba)
     * marks a selection and grey (#666666) marks none.
     */
    private ArrayList<String> idArray = new ArrayList<String>();

    private GetDiseaseListTask diseaseListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_set_user_disease);

        setHeaderTitle("选择病情信息");
        setRightBtnTxt("完成");

        noDisease = (Button)findViewById(R.id.noDisease);
        diseaseLayout = (WordWrapView)findViewById(R.id.diseaseLayout);

        noDisease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDisease.setTextColor(Color.parseColor("#21aeba"));

                // A new list replaces the old one, so all earlier list selections are dropped
                // along with their highlight.
                idArray = new ArrayList<String>();
                idArray.add("1");
                if (diseaseLayout.getChildCount() > 0){
                    for (int i = 0;i < diseaseLayout.getChildCount();i++){
                        Button btn = (Button)diseaseLayout.getChildAt(i);
                        btn.setTextColor(Color.parseColor("#666666"));
                    }
                }
            }
        });

        diseaseListTask = new GetDiseaseListTask();

        sendHttpTask(diseaseListTask);
    }

    @Override
    public void rightTxtBtnClick(View v) {
        super.rightTxtBtnClick(v);

        // "1" is removed only when another id is also present; tapping a list button does not
        // remove it, so ["1","5"] becomes ["5"] here.
        if (idArray.size() >= 2 && idArray.contains("1")){
            idArray.remove("1");
        }

        // Builds the list by hand: ["3","5"] gives "[3,5," and then "[3,5]", while an empty list
        // leaves "[" of length 1 and becomes "[]".
        String idStr = "[";

        for (int i = 0;i < idArray.size();i++){
            idStr += idArray.get(i)+",";
        }

        if (idStr.length() > 1){
            idStr = idStr.substring(0,idStr.length()-1)+"]";
        }else{
            idStr = "[]";
        }

        Intent intent = new Intent(this, WebViewActivity.class);
        // The page URL carries the id list as its disease parameter and is passed through
        // CommonUtils.getAddedUrl before loading.
        intent.putExtra("com.nu.extra.url", CommonUtils.getAddedUrl("https://api.health.example/tool/setmydisease?disease=" + idStr));
        intent.putExtra("TITLE","评估结果");
        startActivity(intent);


    }

    @Override
    public void update(HttpTask task) {
        super.update(task);

        if(task instanceof GetDiseaseListTask){
            diseaseListArray = ((GetDiseaseListTask)task).diseaseListArray;

            for (int i = 0;i < diseaseListArray.length();i++){
                try {
                    JSONObject object = diseaseListArray.getJSONObject(i);
                    
                    // Id "1" gets no list button because noDisease stands for it.
                    if (!object.getString("id").equals("1")){
                        final Button button = new Button(this);
                        button.setTextColor(Color.parseColor("#666666"));
                        button.setTextSize(15);
                        button.setGravity(Gravity.CENTER);
                        button.setText(object.getString("name"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noDisease.setTextColor(Color.parseColor("#666666"));
                                try {

                                    // Toggle rule: if the id is already present, it is removed and
                                    // the button greys; otherwise it is added and highlighted.
                                    // noDisease greys on every tap, but "1" stays in idArray until
                                    // rightTxtBtnClick drops it.
                                    if (idArray.contains(object.getString("id"))){
                                        button.setTextColor(Color.parseColor("#666666"));
                                        idArray.remove(object.getString("id"));
                                    }else{
                                        button.setTextColor(Color.parseColor("#21aeba"));
                                        idArray.add(object.getString("id"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        diseaseLayout.addView(button);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
