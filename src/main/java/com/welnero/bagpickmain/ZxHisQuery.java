/*
 * Shows a date-filtered history list fetched from a web service and opens a detail screen for the
 * tapped row. The date field opens a picker, and confirming a date reloads the list through
 * updateview. updateview shows a spinner and calls MyWebService on a worker thread. That thread
 * stores the reply in pristr and posts a message to handler, which closes the spinner and, on
 * success, calls showview to split pristr into rows. A row click sets curitemindex and re-splits
 * pristr so that dobagdetail or dopzdetail can read the same record.
 */
package com.welnero.bagpickmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welnero.bagpick.R;
import com.welnero.models.OverwriteSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZxHisQuery extends Activity {
	private TextView etdate;
	private ListView listview;
	private MyApp myApp;
	private String curuser,sysflag;
	/**
	 * The raw reply with a "0000000[M]" placeholder put in front, so split element 0 pairs with
	 * the header row and each later element's index equals its list position.
	 */
	private String pristr;
	/**
	 * Set by the row click listener before dobagdetail or dopzdetail runs, since both index the
	 * split pristr with it.
	 */
	private int curitemindex;
	Dialog dialog; 
	/**
	 * Replaced on every ShowWait call; the handler cancels only the latest instance.
	 */
	ProgressDialog pd=null;
	
	/**
	 * The same pattern writes the date into etdate and parses it back in dopopdate, so the two
	 * must stay in step.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reacts only to touch-down on the date field; returning false lets the view keep its normal
	 * touch handling.
	 */
	public View.OnTouchListener otlistener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN&&(v.getId()==R.id.etodsdate))
			{
				dopopdate();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxhis);
		setTitle("历史查找信息");
		//初始化
		etdate=(TextView)findViewById(R.id.etodsdate);
		listview=(ListView)findViewById(R.id.lv_list);
		myApp=(MyApp) this.getApplication();
		curuser=myApp.getuser();
		sysflag=myApp.getsysflag();
		Date curDate=new Date(System.currentTimeMillis());
		etdate.setText(sdf.format(curDate));
		etdate.setOnTouchListener(otlistener);
		// Loads today's records as soon as the page opens.
		updateview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否需要自动关闭此页
		if(myApp.getfindflag().equals("1")){
			finish();//关闭（结束页）
		}
	}

	void dopopdate() {
		//初始化
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 通过自定义的布局文件创建View
		final View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		setCalendarViewShown(datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// Only the date part of the shared layout is used.
		timePicker.setVisibility(View.GONE);		
		
		builder.setView(view);
		//隐藏日期标签
		TextView tv=(TextView)view.findViewById(R.id.tv_date_picker);
		tv.setVisibility(View.GONE);
		//获取当前的日期
		Calendar cal = Calendar.getInstance();
		String stime=etdate.getText().toString().trim();		
		try {
			// If the field text does not match sdf, init is skipped and the picker keeps its
			// default date.
			Date refdate=sdf.parse(stime);
			cal.setTime(refdate);
			// 初始化Datepicker
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int inType = etdate.getInputType();
		// 设置TextView不可编辑
		etdate.setInputType(InputType.TYPE_NULL); 
		// 再设置TextView类型
		etdate.setInputType(inType);
		//设置对话框的BUILDER
		builder.setTitle("选取日期");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                //年-月-日
                etdate.setText(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
				// Reloads the list for the newly chosen date.
				updateview();
				dialog.cancel();
			}
		});
		// 添加DateTimeSet类型的dialog为弹出框
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	private void setCalendarViewShown(DatePicker datePicker) {
		// 去掉日历显示
		datePicker.setCalendarViewShown(false);
	}

	void updateview(){
		// Read on the UI thread and captured as final so the worker thread never touches the view.
		final String setdate=etdate.getText().toString().trim();
		
		ShowWait();
		new Thread()
        {
            public void run() {
                try{
                	// The blocking network call runs off the UI thread, and its result goes back
                	// through handler messages.
                	String txt=MyWebService.getbagpickmainmessage(curuser, setdate,"zxhis",sysflag);
                    // Either failure marker sends what=0, which produces a toast and leaves the
                    // current list unchanged.
                    if((txt.equals("connectFault"))||(txt.equals("error")))
                    {               
                        Message message =handler.obtainMessage();
                        message.what = 0;   
                        handler.sendMessage(message);
                    }
                    else
                    {
                    	// An "anyType{}" reply counts as no records, so pristr becomes just the
                    	// placeholder and showview clears the list.
                    	if(txt.equals("anyType{}")){txt="";}
                    	// For example, a reply "A[M]B" gives "0000000[M]A[M]B", which splits into
                    	// 3 elements: the header row plus 2 data rows.
                    	pristr="0000000[M]"+txt;
                        Message message =handler.obtainMessage();
                        message.what = 1;   
                        handler.sendMessage(message);
                    }
                }catch (Exception e) {
                e.printStackTrace();
                }
            }
            
        }.start();
		
	}
	
    public void ShowWait () {
        pd= new ProgressDialog(this);
        pd.setTitle("正在连接服务器");
        pd.setMessage("请稍后。。。");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage runs where it can safely
     * touch the dialog and list.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try
            {                    
                super.handleMessage(msg);
                switch (msg.what) 
                {           
                    case 0:{
                    	pd.cancel(); 
                    	Toast.makeText(ZxHisQuery.this.getApplicationContext(), "暂时无法连接到服务器，请稍后再试！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 1: {
                    	pd.cancel();                      
                        showview();     
                        break;
                    }   
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    void showview(){    	
    	// Records are separated by the literal "[M]"; the brackets are escaped because split takes
    	// a regex.
    	String[] hisarr =pristr.split("\\[M\\]");
    	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    	// Length 1 means only the placeholder is present, so the list is emptied.
    	if (hisarr.length>1){
 	    	for (int k=0;k<hisarr.length; k++){	    
	            //设置行李的属性    	
	            Map<String, Object> listItem = new HashMap<String, Object>();
	            if(k!=0)
	            {
	            	// Each record is a header part before "cut" and a detail part after it; the
	            	// record must contain "cut", or substring gets -1 and throws.
	            	int cutindex=hisarr[k].indexOf("cut");
	            	// The -1 limit keeps trailing empty fields, so field indices stay fixed even
	            	// when the last values are blank.
	            	String[] temparr=hisarr[k].substring(0, cutindex).split("//",-1);
	            	//行李号
	            	// The label column joins field 5 and field 0.
	            	listItem.put("no", temparr[5]+temparr[0]);
	            	//航班号
	            	listItem.put("name", temparr[1]);
	            	//ETD
	            	listItem.put("model", temparr[2]);
	            	//值机人员
	            	listItem.put("num", temparr[3]);
	            	//状态
	            	listItem.put("price", temparr[4]);
	            	listItems.add(listItem);
	            }
	            else
	            {
	            	//行李号
	            	listItem.put("no", "行李标签");
	            	//航班号
	            	listItem.put("name", "航班号");
	            	//ETD
	            	listItem.put("model", "航班ETD");
	            	//值机人员
	            	listItem.put("num", "值机人员");
	            	//状态
	            	listItem.put("price", "状态");
	            	listItems.add(listItem);
	            }
	    	}
	    	// The five keys fill the five TextViews in the same order.
	    	SimpleAdapter adapter = new OverwriteSimpleAdapter(ZxHisQuery.this, listItems,
	                R.layout.list5itemview,
	                new String[] { "no", "name", "model", "num", "price" },
	                new int[] { R.id.TextView_purchasewlv1, R.id.TextView_purchasewlv2, R.id.TextView_purchasewlv3,  
	            		R.id.TextView_purchasewlv4,R.id.TextView_purchasewlv5});
	        listview.setAdapter(adapter);    
	        // 添加点击
	        listview.setOnItemClickListener(itemClickListenerlist1);
    	}
    	else
    	{
    		listview.setAdapter(null);
    	}
    }
    
	private AdapterView.OnItemClickListener itemClickListenerlist1 =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 第0行为表头
			if (position>0){
				curitemindex=position;
				String[] hisarr =pristr.split("\\[M\\]");					
				int cutindex=hisarr[curitemindex].indexOf("cut");
				String[] temparrhead=hisarr[curitemindex].substring(0, cutindex).split("//",-1);
				// A record whose first header field is the load-info marker opens
				// PzDetailActivity; every other record opens the bag detail.
				if(!temparrhead[0].equals("配载信息"))
				{
					dobagdetail();
				}
				else
				{
					dopzdetail();
				}
			}	
		}
	};
	
    void dobagdetail(){
    	//读取数据
    	String[] hisarr =pristr.split("\\[M\\]");
    	//详细
    	int cutindex=hisarr[curitemindex].indexOf("cut");
    	// The detail part starts three characters past "cut" and must hold at least 21
    	// "//"-separated fields for the indexes below.
    	String[] temparr=hisarr[curitemindex].substring(cutindex+3).split("//",-1);
    	String[] temparrhead=hisarr[curitemindex].substring(0, cutindex).split("//",-1);
		Intent intent = new Intent();
		intent.setClass(ZxHisQuery.this, BagDetailActivity.class);
		intent.putExtra("editflag", "0");
		intent.putExtra("bagid", temparr[2]);
		intent.putExtra("depttm", temparr[3]);
		intent.putExtra("fltnr", temparr[1]);
		intent.putExtra("psrname",temparr[4]);
		intent.putExtra("arvcd", temparr[5]);
		intent.putExtra("fltdt", temparr[6]);
		intent.putExtra("zj", temparr[7]);
		intent.putExtra("zx", temparr[8]);
		intent.putExtra("fstime", temparr[9]);
		intent.putExtra("qrtime", temparr[10]);
		intent.putExtra("tctime", temparr[11]);
		intent.putExtra("cxtime", temparr[12]);
		intent.putExtra("cztime", temparr[13]);
		intent.putExtra("bagflag", temparr[14]);
		intent.putExtra("zjid", temparr[15]);
		intent.putExtra("hftime",temparr[16]);
		// Status comes from header field 4, the same value shown in the list's status column.
		intent.putExtra("status",temparrhead[4]);
		intent.putExtra("itemid",temparr[0]);
		intent.putExtra("ofltnr",temparr[17]);
		intent.putExtra("dkxcid",temparr[18]);
		intent.putExtra("gqcztime",temparr[19]);
		intent.putExtra("dkxc",temparr[20]);		
		//跳转
		startActivity(intent);
		
    }
    
    void dopzdetail(){
    	//读取数据
    	String[] hisarr =pristr.split("\\[M\\]");
    	//详细
    	int cutindex=hisarr[curitemindex].indexOf("cut");
    	// A load record's detail part needs at least 13 fields; index 8 is the arrival code, 9 the
    	// load id and 10–12 the image addresses.
    	String[] temparr=hisarr[curitemindex].substring(cutindex+3).split("//",-1);
    	String[] temparrhead=hisarr[curitemindex].substring(0, cutindex).split("//",-1);
		Intent intent = new Intent();
		intent.setClass(ZxHisQuery.this, PzDetailActivity.class);
		intent.putExtra("editflag", "0");
		intent.putExtra("depttm",temparr[2]);
		intent.putExtra("fltnr", temparr[1]);
		intent.putExtra("arvcd", temparr[8]);
		intent.putExtra("fltdt", temparr[3]);
		intent.putExtra("pz", temparr[4]);		
		intent.putExtra("zx", temparr[5]);
		intent.putExtra("fstime", temparr[6]);		
		intent.putExtra("qrtime", temparr[7]);
		intent.putExtra("imgadd1", temparr[10]);
		intent.putExtra("imgadd2", temparr[11]);
		intent.putExtra("imgadd3", temparr[12]);
		intent.putExtra("pzid",temparr[9]);
		intent.putExtra("status",temparrhead[4]);
		intent.putExtra("itemid",temparr[0]);
		//跳转
		startActivity(intent);
		
    }
    
}
