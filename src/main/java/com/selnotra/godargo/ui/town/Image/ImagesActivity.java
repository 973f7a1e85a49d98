/*
 * Shows a named image set as a three-column grid and opens a full-screen viewer at the tapped
 * image. onCreate reads the name, summary, start position and URL list from the intent. With no
 * URLs it finishes at once and never builds the grid. A tap stores its position in
 * currentPosition, and toPhoto passes it with the whole list to PhotoViewActivity.
 */
package com.selnotra.godargo.ui.town.Image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;
import com.selnotra.godargo.ui.town.adapter.ImageAdapter;

import java.util.ArrayList;

public class ImagesActivity extends BaseActivity {

    /**
     * 图集名字
     */
    private String imageName;
    /**
     * 简介
     */
    private String imageSummary;
    /**
     * Index of the image to open in the viewer. It starts from the "currentPosition" extra (0 if
     * absent) and is replaced by each tapped grid position.
     */
    private int currentPosition;


    private ArrayList<String> stringArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("图集");
        ImageView iv_back_button = findViewById(R.id.iv_back_button);
        iv_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        imageName = intent.getStringExtra("imageName");
        imageSummary = intent.getStringExtra("imageSummary");
        currentPosition = intent.getIntExtra("currentPosition", 0);
        stringArrayList = intent.getStringArrayListExtra("imagesurl");
        // A null or empty list ends the activity here, and the return keeps initAdapter and
        // initName from running with no data.
        if (stringArrayList == null || stringArrayList.size() == 0) {
            finish();
            return;
        }
        initAdapter();
        initName();
    }

    /**
     * 布置适配器
     */
    private void initAdapter() {
        RecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(this, 3));
        ImageAdapter imageAdapter = new ImageAdapter(R.layout.item_image, stringArrayList, this);
        // The whole list arrives in the intent, so the adapter's load-more footer is turned off.
        imageAdapter.setEnableLoadMore(false);
        rv_list.setAdapter(imageAdapter);
        rv_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentPosition = position;

                toPhoto();

            }
        });
    }

    private void initName() {
        ((TextView) findViewById(R.id.tv_image_name)).setText(imageName);
        ((TextView) findViewById(R.id.tv_image_summary)).setText(imageSummary);
    }

    private void toPhoto() {

        // The keys "currentPosition" and "imagesurl" must match the ones PhotoViewActivity reads.
        // Tapping the third cell sends position 2 along with the same list.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("currentPosition", currentPosition);
        intent.putExtra("imagesurl", stringArrayList);
        startActivity(intent);
    }


}
