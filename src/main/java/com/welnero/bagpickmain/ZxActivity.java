/*
 * Reads the current user and sysflag from the application, lets setview choose the layout, then
 * reloads the list on every resume. updateview shows a progress dialog and calls getmessage on a
 * worker thread. The reply is stored in pristr behind a header placeholder, and the thread posts 0
 * for failure or 1 for data to handler, which runs on the main thread. showview and the row click
 * both split the same pristr on "[M]", so a tapped position n reads record n of the last reply.
 * Subclasses change only setview and getmessage.
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welnero.bagpick.R;
import com.welnero.models.OverwriteSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader's main screen: today's load plans on the user's flights, reloaded on every resume; a row
 * opens the load detail page with its action. PzActivity reuses the list code with its own layout
 * and query.
 */
public class ZxActivity extends Activity {
	/**
	 * Package-private so PzActivity can use the list, user, sysflag and dialog directly.
	 */
	ListView listview;
	MyApp myApp;
	String curuser,sysflag;
	/**
	 * Written by the worker thread before it posts message 1, and read on the main thread by
	 * showview and dopzdetail.
	 */
	private String pristr;
	/**
	 * Index into the "[M]" split of pristr, set only for positions above 0.
	 */
	private int curitemindex;
	/**
	 * Null until the first ShowWait; each later wait replaces it.
	 */
	ProgressDialog pd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化
		myApp=(MyApp) this.getApplication();
		curuser=myApp.getuser();
		sysflag=myApp.getsysflag();
		// Must run before the lookups below, since they search the layout that setview installs.
		setview();
		setTitle(myApp.getusername());
		listview=(ListView)findViewById(R.id.lv_list);
		Button btnpass=(Button)findViewById(R.id.button1);
		btnpass.setOnClickListener(click1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新列表，显示明细页的处理结果
		updateview();
	}

	/**
	 * Base layout; it wires the history button to the same listener as the password button.
	 */
	void setview(){
		setContentView(R.layout.activity_zx);
		Button btnhis=(Button)findViewById(R.id.btn_hisquery);
		btnhis.setOnClickListener(click1);
	}

	/**
	 * Runs on the worker thread of updateview; a reply of "connectFault" or "error" counts as
	 * failure.
	 */
	String getmessage(){
		return MyWebService.getzxmainmessage(curuser, myApp.gethbh(), sysflag);
	}

	private View.OnClickListener click1 = new View.OnClickListener(){
		public void onClick(View v) {
			// One listener serves both buttons, which it tells apart by view id.
			switch(v.getId()){
			case R.id.button1:
				//密码修改
				startActivity(new Intent(ZxActivity.this, PassEdit.class));
				break;
			case R.id.btn_hisquery:
				//历史查找
				startActivity(new Intent(ZxActivity.this, ZxHisQuery.class));
				break;
			}
		}
	};

	/**
	 * Called from onResume and after PzActivity's send, so the list is rebuilt from the server's
	 * latest reply each time.
	 */
	void updateview(){
		ShowWait();
		new Thread()
        {
            public void run() {
                try{
                	String txt=getmessage();
                    if((txt.equals("connectFault"))||(txt.equals("error")))
                    {               
                        Message message =handler.obtainMessage();
                        message.what = 0;   
                        handler.sendMessage(message);
                    }
                    else
                    {
                    	// An empty result arrives as "anyType{}" and becomes "", so pristr holds
                    	// only the placeholder and showview clears the list.
                    	if(txt.equals("anyType{}")){txt="";}
                    	// As in ZxHisQuery: element 0 becomes the header row, list position n is
                    	// record n.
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
        // A reload on resume can overlap another call (PzActivity's send); only one dialog stays.
        if(pd!=null){pd.cancel();}
        pd= new ProgressDialog(this);
        pd.setTitle("正在连接服务器");
        pd.setMessage("请稍后。。。");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    /**
     * Built at field initialization on the main thread, so handleMessage runs there and may update
     * views.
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
                    	// On failure the list keeps whatever the previous load showed.
                    	pd.cancel(); 
                    	Toast.makeText(ZxActivity.this.getApplicationContext(), "暂时无法连接到服务器，请稍后再试！", Toast.LENGTH_LONG).show();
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

    /**
     * "0000000[M]" splits to one element, because split drops trailing empty strings, so the list
     * is cleared. "0000000[M]a//b//c//d//e//fcutrest" gives the header row plus one row with no
     * "fa", name "b", model "c", num "d" and price "e".
     */
    void showview(){    	
    	String[] hisarr =pristr.split("\\[M\\]");
    	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    	if (hisarr.length>1){
 	    	for (int k=0;k<hisarr.length; k++){	    
	            Map<String, Object> listItem = new HashMap<String, Object>();
	            if(k!=0)
	            {
	            	int cutindex=hisarr[k].indexOf("cut");
	            	// The -1 limit keeps empty trailing fields, so a record needs at least six
	            	// "//" fields before "cut" for index 5 to exist.
	            	String[] temparr=hisarr[k].substring(0, cutindex).split("//",-1);
	            	listItem.put("no", temparr[5]+temparr[0]);
	            	//航班号
	            	listItem.put("name", temparr[1]);
	            	//ETD
	            	listItem.put("model", temparr[2]);
	            	//人员
	            	listItem.put("num", temparr[3]);
	            	//状态
	            	listItem.put("price", temparr[4]);
	            	listItems.add(listItem);
	            }
	            else
	            {
	            	listItem.put("no", "行李标签");
	            	listItem.put("name", "航班号");
	            	listItem.put("model", "航班ETD");
	            	listItem.put("num", "值机人员");
	            	listItem.put("price", "状态");
	            	listItems.add(listItem);
	            }
	    	}
	    	// Row maps are bound key by key to the five text views of list5itemview, in the order
	    	// of the two arrays.
	    	SimpleAdapter adapter = new OverwriteSimpleAdapter(ZxActivity.this, listItems,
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
    		// With no records, removing the adapter empties the list view.
    		listview.setAdapter(null);
    	}
    }

	/**
	 * Position 0 is the header row and also element 0 of the split, so position n lines up with
	 * record n.
	 */
	private AdapterView.OnItemClickListener itemClickListenerlist1 =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 第0行为表头
			if (position>0){
				curitemindex=position;
				dopzdetail();
			}	
		}
	};

    /**
     * Re-splits the current pristr instead of keeping row data, so it relies on the list still
     * showing that string.
     */
    void dopzdetail(){
    	//读取数据
    	String[] hisarr =pristr.split("\\[M\\]");
    	//详细
    	int cutindex=hisarr[curitemindex].indexOf("cut");
    	// The text after "cut" (3 characters) holds the detail fields; with the -1 limit a record
    	// needs 13 of them, indexes 0 to 12.
    	String[] temparr=hisarr[curitemindex].substring(cutindex+3).split("//",-1);
    	// The part before "cut" is the one the list row uses; its index 4 is the status column.
    	String[] temparrhead=hisarr[curitemindex].substring(0, cutindex).split("//",-1);
		Intent intent = new Intent();
		intent.setClass(ZxActivity.this, PzDetailActivity.class);
		// 1: the detail page offers the action the user's right and the plan's status allow.
		intent.putExtra("editflag", "1");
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
