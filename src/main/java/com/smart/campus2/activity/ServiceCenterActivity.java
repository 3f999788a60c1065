/*
 * Shows the service center: a list of common problems for the stored school id, plus a feedback
 * entry and a call entry. onCreate binds the views and then starts the load; the reply fills data
 * and the adapter, and item clicks index into that same list to open the problem's page. Clicks on
 * the two entries go to the activity's own onClick.
 */
package com.smart.campus2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.campus2.AppPreference;
import com.smart.campus2.R;
import com.smart.campus2.base.BaseActivity;
import com.smart.campus2.bean.HotProblem;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.HotProblemManager;

import java.util.List;

/**
 * 服务中心
 *
 */
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private LinearLayout llFeedback;
	private LinearLayout llServiceTel;
	private HotProblemAdapter hotProblemAdapter;
    private List<HotProblem> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitleVisable(View.VISIBLE);
		setSystemBarBgColor(getResources().getColor(R.color.default_color));
		getTopTitle().setComTitle(R.string.title_activity_service_center);
		getTopTitle().setBackgroundColor(getResources().getColor(R.color.default_color));
		setContentView(R.layout.activity_service_center);

        init();
        getData();
	}
	public void init(){
	   listView = (ListView) findViewById(R.id.lv_hot_problem);
	   llFeedback=(LinearLayout)findViewById(R.id.ll_feedback);
	   llServiceTel=(LinearLayout)findViewById(R.id.ll_service_tel);

       //条目点击事件
	   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // Positions match data because the adapter is built from this same list; the list
			   // has no rows before a load succeeds.
			   String url=data.get(position).getUrl();
			   Intent intent = new Intent(ServiceCenterActivity.this,ProblemDetailsActivity.class);
			   // The detail screen gets the problem's page URL and a fixed title.
			   intent.putExtra("url",url);
			   intent.putExtra("title", "问题详情");
			   startActivity(intent,EnterType.Enter_From_Right);
		   }
			   
	   });

           llFeedback.setOnClickListener(this);

           llServiceTel.setOnClickListener(this);
	}
    //获取数据
	public void getData(){
		HotProblemManager manager = new HotProblemManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {

			}
			@Override
			public void OnError(String errorCode, String msg) {

			}
			@Override
			public void OnSucceed() {

			}
			@Override
			public void OnEnd(String result) {
				// A null or empty reply, and any error, leave the list without an adapter and show
				// no message.
				if(result!=null && !result.isEmpty()){
					data = new Gson().fromJson(result, new TypeToken<List<HotProblem>>() {}.getType());

					hotProblemAdapter = new HotProblemAdapter(ServiceCenterActivity.this, data);
					listView.setAdapter(hotProblemAdapter);

				}
			}
		});
		// The query uses the school id saved in AppPreference.
		manager.getHotProblem(AppPreference.I().getSchoolId());
	}

	@Override
	public void onClick(View v) {
           switch (v.getId()){
			   case R.id.ll_feedback:
				   Intent intent = new Intent(ServiceCenterActivity.this,SuggestActivity.class);
				   startActivity(intent);
				   break;
			   case R.id.ll_service_tel:
				   String number =AppPreference.I().getServieTel();
				   Intent intent1=new Intent();
				   // ACTION_DIAL opens the dialer with the number filled in and does not place the
				   // call itself.
				   intent1.setAction(Intent.ACTION_DIAL);
				   intent1.setData(Uri.parse("tel:"+number));
				   startActivity(intent1);
				   break;
		   }
	}

	/**
	 * Renders each problem as one row showing its title; recycled rows are reused and only the
	 * text is rebound.
	 */
	private class HotProblemAdapter extends ArrayAdapter<HotProblem>{
		private TextView tv_title;
		private LayoutInflater inflater;

		public HotProblemAdapter(Context context, List<HotProblem> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so the layout parameters on the row's root view are
				// not applied.
				convertView = inflater.inflate(R.layout.item_hot_problem, null);
			}
			tv_title = (TextView) convertView.findViewById(R.id.tv_problem_title);
			tv_title.setText(getItem(position).getTt());
			return convertView;
		}
	}
}
