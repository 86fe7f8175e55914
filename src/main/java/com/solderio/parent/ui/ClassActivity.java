/*
 * Shows the classes of a School passed in under "ACTION_SEND_DATA_KEY" and returns the tapped
 * class to the caller with result code 1. initView copies the school's banJis into dataList, which
 * the adapter shows directly; a missing school or a null class list leaves the screen empty. The
 * title-bar back control finishes without setting a result.
 */
package com.solderio.parent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.common.model.Classes;
import com.solderio.common.model.School;
import com.solderio.parent.R;

import java.util.ArrayList;
import java.util.List;

public class ClassActivity  extends BasePatentActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ListView listView;

    private ClassAdapter adapter;
    List<Classes> dataList = new ArrayList<>();

    /**
     * The layout and initView come before super.onCreate, so the list is filled before the base
     * class sets BaseApplication.role.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.atv_class);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Classes are copied into dataList rather than shown from the School's own list, so that
        // list is never changed here.
        School school = (School) getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
        if(school!=null){
            List<Classes> list = school.banJis;
            if(list!=null){
                dataList.addAll(list);
            }
        }
        ((TextView)findViewById(R.id.title_text)).setText("选择班级");

        listView = (ListView) findViewById(R.id.list_class);
        adapter = new ClassAdapter(context,dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);

    }

    @Override
    protected void refresh(String... params) {

    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered with this listener.
        if(v.getId() == R.id.title_left){
            finish();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A null row item ends with no result and the screen stays open.
        Classes classes = (Classes) parent.getItemAtPosition(position);
        // The Classes goes in a bundle whose extras merge into the intent under
        // "ACTION_RET_DATA_KEY".
        if(classes!=null){
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ACTION_RET_DATA_KEY",classes);
            data.putExtras(bundle);
            setResult(1, data);
            finish();
        }
    }

    private static class ViewHolder{
        TextView textTxt;
    }

    /**
     * Holds dataList by reference, so changes to that list show after notifyDataSetChanged.
     */
    public static class ClassAdapter extends BaseAdapter{
        List<Classes> list = new ArrayList<>();
        private Context context;
        public ClassAdapter(Context context, List<Classes> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list==null?0:list.size();
        }

        @Override
        public Classes getItem(int position) {
            // A null list yields an empty Classes, though getCount then reports no rows.
            return list==null? new Classes() :list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                // Inflated with a null parent, so the item layout's own root layout parameters are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_common_text,null);
                viewHolder = new ViewHolder();
                viewHolder.textTxt = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Classes classes = getItem(position);
            viewHolder.textTxt.setText(classes.name);
            return convertView;
        }
    }

}
