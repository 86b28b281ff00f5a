/*
 * Shows one submitted idea, received as the "item" extra, as a read-only screen with the phone, a
 * level label, the description with a remaining-character count, and its photos in a horizontal
 * list. initData looks up the views and wires the two clicks, and initViews fills those views, so
 * the lookups must have run first. The submit button passes the same bean on to
 * IdeaActivityxiugai.
 */
package com.garrorix.smstar.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.SelectIdeaRespons;

import app.adapter.ImageListAdapter;

import java.util.List;

public class CheckIdeaActivity extends BaseActivity  implements View.OnClickListener{
          private ImageView ivBack;
          private RecyclerView recyclerView;
          private TextView tvPhone;
          private TextView tvLevel;
          private TextView tvContent;
          private TextView tvCount;
          /**
           * Null when the extra is absent; otherwise it is forwarded as is to the edit screen.
           */
          private SelectIdeaRespons.DataBean dataBean;
          private Button btnSubmit;

        @Override
        public int getLayoutId() {
            return R.layout.checkidea;
        }

        @Override
        protected void initViews() {
            Intent intent = getIntent();
            dataBean =(SelectIdeaRespons.DataBean) intent.getSerializableExtra("item");

            // With no bean, every view keeps its layout text and no photo adapter is set.
            if(dataBean==null){
                return;
            }

            // A null or empty phone leaves the layout's phone text in place.
            if(dataBean.getPhone()!=null && !(dataBean.getPhone().isEmpty())){
                tvPhone.setText(dataBean.getPhone());
            }
            // Only levels 1 to 3 have a label, the codes IdeaActivity sends (一般 1, 严重 2, 较轻 3).
            // Any other value leaves the level text as laid out.
            if(dataBean.getLevel()==1){
                tvLevel.setText("一般");
            }else if(dataBean.getLevel()==2){
                tvLevel.setText("严重");
            }else if(dataBean.getLevel()==3){
                tvLevel.setText("较轻");
            }
            tvContent.setText(dataBean.getDescription());
            // Counts down from a 300-character limit: a 120-character description shows 180/300,
            // and one longer than 300 gives a negative first number.
            int length = dataBean.getDescription().length();
            int reference=300;
            tvCount.setText((reference-length)+"/"+reference);
            List<String> photoPaths = dataBean.getPhotoPaths();
            // 创建适配器并设置给RecyclerView
            ImageListAdapter adapter = new ImageListAdapter(photoPaths, this);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void initData() {
            ivBack = findViewById(R.id.shihsi);
            tvPhone = findViewById(R.id.tv_phone);
            tvLevel = findViewById(R.id.sp_level);
            tvContent = findViewById(R.id.et_content);
            tvCount = findViewById(R.id.text_count);
            recyclerView = findViewById(R.id.recyclerView);
            btnSubmit = findViewById(R.id.btn_submit);

            btnSubmit.setOnClickListener(this::onClick);
            ivBack.setOnClickListener(this::onClick);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_submit:
                    Intent intent2=new Intent(this,IdeaActivityxiugai.class);
                    intent2.putExtra("item",dataBean);
                    startActivity(intent2);
                // The submit case has no break, so after starting the edit screen it falls through
                // to here and this activity also finishes.
                case R.id.shihsi:
                    finish();
                    break;
            }

        }
    }
