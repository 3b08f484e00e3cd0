/*
 * Shows one record passed in through the Intent, its one to three images in a grid, and a single
 * action button whose label and effect depend on MyApp's right value and the record's status code.
 * The status extra carries a one-character code followed by display text, and onCreate splits the
 * two. Pressing the button runs doupdatestatus on a background thread. That thread calls the web
 * service and, on success, works out recipient ids and sends a notification, retrying each network
 * call. Results come back to handler as what 0 or 2, and what 2 records the flight number in MyApp
 * and closes the screen.
 */
package com.welnero.bagpickmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnero.bagpick.R;
import com.welnero.equipment.ImageDetailActivity;
import com.welnero.equipment.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PzDetailActivity extends Activity {

	private Button btnaction;
	private EditText etarvcd;
	private EditText etfltnr;
	private EditText etetd;
	private EditText etfstime;
	private EditText etendtime;
	private EditText etstatus;
	private TextView tvendtime;
	private String imgadd1;
	private String imgadd2;
	private String imgadd3;
	private String status;
	private String editflag;
	private MyApp myApp;
	private String right;
	private String curuser;
	private String sysflag;
	/**
	 * Static, so it is shared by every instance; showimg clears and refills it, and the same list
	 * is handed to ImageDetailActivity when an image is tapped.
	 */
	public static ArrayList<String> list_imageUrls = new ArrayList<String>();
	private GridView imageGridView;
	private ImageAdapter madapter;
	private ImageLoader imageLoader;
	private String pzid;
	private String itemid;
	private String popmessage;
	private String txtfltnr;
	private String txtdepttm;
	private String strfltdt;
	private String trastr;
	private String pristr;
	private String citystr;
	Cursor tempcursor;
	Dialog dialog;
	String url = "";
	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pzdetail_activity);
		Intent intent = getIntent();
		myApp=(MyApp)getApplication();
		// Each image address is this base followed by one of the imgadd file names.
		url=myApp.getuploadpicdir()+"uploadimage/";
		curuser=myApp.getuser();
		right=myApp.getright();
		sysflag=myApp.getsysflag();
		imageLoader = new ImageLoader(PzDetailActivity.this,120,120);
		setTitle("明细信息");
		etarvcd=(EditText)findViewById(R.id.editText_arvcd);
		etfltnr=(EditText)findViewById(R.id.editText_fltnr);
		etetd=(EditText)findViewById(R.id.editText_etd);
		etfstime=(EditText)findViewById(R.id.editText_fstime);
		etendtime=(EditText)findViewById(R.id.editText_endtime);
		etstatus=(EditText)findViewById(R.id.editText_status);
		tvendtime=(TextView)findViewById(R.id.textView_endtime);
		
		btnaction =(Button)findViewById(R.id.btn_action);
		btnaction.setOnClickListener(click1);
		
		itemid =intent.getStringExtra("itemid");
		
		imgadd1 =intent.getStringExtra("imgadd1");
		imgadd2 =intent.getStringExtra("imgadd2");
		imgadd3 =intent.getStringExtra("imgadd3");
		pzid =intent.getStringExtra("pzid");
		// tempstatus must be non-null and non-empty because of the substring calls below; for
		// example "2abc" gives status "2" and shows "abc".
		String tempstatus =intent.getStringExtra("status");
		editflag =intent.getStringExtra("editflag");
		strfltdt=intent.getStringExtra("fltdt");
	    txtfltnr =intent.getStringExtra("fltnr");
	    txtdepttm =intent.getStringExtra("depttm");
		etarvcd.setText(intent.getStringExtra("arvcd"));
		etstatus.setText(tempstatus.substring(1));
		// The pz text follows the time; the six-hour check below still works because
		// SimpleDateFormat.parse(String) reads from the start of the text and ignores what trails
		// it.
		etfstime.setText(intent.getStringExtra("fstime")+intent.getStringExtra("pz"));
        	etetd.setText(txtdepttm);
		etfltnr.setText(txtfltnr);
		status=tempstatus.substring(0,1);
		imageGridView = (GridView) findViewById(R.id.ImageGridView);
		imageGridView.setOnItemClickListener(itemClickListener);
		imageGridView.setVisibility(View.GONE);
		// Only statuses 1 and 3 fill the end-time field, from qrtime followed by zx.
		if(status.equals("1")||status.equals("3")){
			etendtime.setText(intent.getStringExtra("qrtime")+intent.getStringExtra("zx"));
		}
		// Editing is switched off when the start time lies more than six hours back. refDate is
		// now minus 6·60·60·1000 = 21,600,000 ms, so a start at 08:00 checked at 15:00 sets
		// editflag to "0". An unparseable time leaves editflag unchanged.
		if(editflag.equals("1")){
			try{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date refDate = new Date(System.currentTimeMillis()-6*60*60*1000);
				Date fsdate=df.parse(etfstime.getText().toString().trim());
			    if(fsdate.getTime()<refDate.getTime()){
			    	editflag="0";
			    }
			}catch(ParseException e){
				e.printStackTrace();
			}
		}
		// With editflag "0" the button is hidden for every right. Otherwise right "4" keeps it
		// only for status 0, and right "2" keeps it for statuses 0 and 2. Combinations not listed
		// leave the button as laid out, with popmessage unset.
		if(editflag.equals("0")){
			btnaction.setVisibility(View.GONE);
		}else{
			if(right.equals("4")){
              if(status.equals("0")){
				btnaction.setText("请求撤销");
				popmessage="已发送撤销请求";
              }else{
            	  btnaction.setVisibility(View.GONE);
              }
			}
			if(right.equals("2")){
				if(status.equals("0")){
				btnaction.setText("确认");
				popmessage="已确认";
				}
				if(status.equals("2")){
					btnaction.setText("撤销确认");
					popmessage="已确认";
				}
				if(status.equals("1")||status.equals("3")){
					btnaction.setVisibility(View.GONE);
				}
			} 
		}
		showimg();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(myApp.getfindflag().equals("1")){
			finish();
		}
    }
	
	/**
	 * Runs on the main thread: what 0 reports a failed server call, and what 2 reports success.
	 * Exceptions are caught so the handler never throws.
	 */
	Handler handler=new Handler(){
    	public void handleMessage(Message msg){
    		try{
	    		super.handleMessage(msg);
	    		switch (msg.what){
	    			case 0:
	    				pd.cancel();
 			    		Toast.makeText(PzDetailActivity.this.getApplicationContext(), "暂时无法连接到服务器，请稍后再试！", Toast.LENGTH_LONG).show();
			    		break;
	    			case 2:
	    				pd.cancel();	    				
	    				myApp.setlistflightno(txtfltnr);
 			    		Toast.makeText(PzDetailActivity.this.getApplicationContext(), popmessage, Toast.LENGTH_LONG).show();
 			    		doexit();
			    		break;
		    	}
    		}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
    };
    ProgressDialog pd = null;
	public void ShowWait(){
		pd=new ProgressDialog(this);
		pd.setTitle("正在连接服务器");
		pd.setMessage("请稍后。。。");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}
	void doexit(){
		finish();
	}
	/**
	 * imgadd1 is always added, while imgadd2 and imgadd3 are added only when not empty, so the
	 * title count runs from 1 to 3. imgadd2 and imgadd3 must be non-null, since equals is called
	 * on them.
	 */
	void showimg(){
		list_imageUrls.clear();
		list_imageUrls.add(url+imgadd1);
		if(!imgadd2.equals("")){
			list_imageUrls.add(url+imgadd2);
		}
		if(!imgadd3.equals("")){
			list_imageUrls.add(url+imgadd3);
		}
		// Appends the image count to the current title, e.g. "明细信息(图片:2)" for two images.
		setTitle(getTitle().toString().trim()+"(图片:"+String.valueOf(list_imageUrls.size())+")");
		imageGridView.setVisibility(View.VISIBLE);
		madapter= new ImageAdapter(PzDetailActivity.this,list_imageUrls);
		imageGridView.setAdapter(madapter);
	}
	
	void doupdatestatus(){
		ShowWait();
    	new Thread(){
			@SuppressWarnings("static-access")
			public void run(){
		    	try{
		    		// If no branch below matches, updatestatus stays "" and the update is treated
		    		// as a failure.
		    		String updatestatus="";
		    		String title="";
		    		String messagesend="";
		    		if(right.equals("4")&&status.equals("0")){
		    			title="配载信息撤销请求";
		    			messagesend="撤销配载信息"+txtfltnr;
		    			updatestatus=MyWebService.bagpicksetfunction("",itemid,"","pzcancel",sysflag);
		    		}
		    		if(right.equals("2")){
		    			if(status.equals("0")){
		    				title="配载信息确认";
			    			messagesend="配载信息已确认"+txtfltnr;
			    			updatestatus=MyWebService.bagpicksetfunction(curuser,itemid,"","zxconfirmpz",sysflag);
		    			}
		    			if(status.equals("2")){
		    				title="配载信息撤销确认";
			    			messagesend="配载撤销信息已确认"+txtfltnr;
			    			updatestatus=MyWebService.bagpicksetfunction(curuser,itemid,"","zxcancelconfirmpz",sysflag);
		    			}
		    		}
		    		if(!updatestatus.equals("ok")){
		    			Message message=handler.obtainMessage();
		    			message.what=0;
		    			handler.sendMessage(message);
		    			
		    		}else{
		    			String sendid=pzid;
	    				String sendflag="1";
		    			
	    				int errnum=0;
	    				
	    				String rectxt="";
	    				// Right "2" sends straight to pzid. Any other right fetches recipients for
	    				// the flight with getactzx, retrying while the reply is "connectFault".
	    				// errnum runs from 0 to 3, so there are at most four attempts.
	    				if(right.equals("2")){
	    					rectxt=pzid;
	    				}else{
	    					rectxt="connectFault";
	    					while(rectxt.equals("connectFault")&&errnum <= 3){
	    						rectxt=MyWebService.bagpickgetfunction("","",txtfltnr,"getactzx",sysflag);
	    						errnum++;
	    					}
	    					//字符串解析
	    					if(rectxt.equals("")||rectxt.equals("anyType{}")||rectxt.equals("connectFault")){
	    						sendid="";
	    					}else{
	    						String[] recarr = rectxt.split("\\[M\\]");
	    						sendid=recarr[0];
	    						for(int k = 1;k<recarr.length;k++){
	    							sendid=sendid+"/"+recarr[k];
	    		    			}
	    					}	    					
	    				}
		    			if(!sendid.equals("")){
		    				int errnums=0;
			    			String rtxt="connectFault";
			    			// Sending is retried until the reply is "ok", with at most four
			    			// attempts. The last reply is not checked afterwards, so what=2 is
			    			// posted either way.
			    			while(!rtxt.equals("ok")&&errnums <=3){
			    				rtxt=WebService_bhsdb.sendMsg(messagesend, sendid, sendflag,title);
			    				errnums++;
							}
		    			}
		    			
		    			Message message=handler.obtainMessage();
		    			message.what=2;
		    			handler.sendMessage(message);
		    			
		    		}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	    	}	
    		
    	}.start();
    }
    private View.OnClickListener click1 = new View.OnClickListener(){

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_action:
				doupdatestatus();
				break;			
			}
		}
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(PzDetailActivity.this, ImageDetailActivity.class);
				// id comes from getItemId, which returns the position, so it indexes
				// list_imageUrls.
				i.putExtra("extra_image", (int)id);
				i.putExtra("list_imageUrls", list_imageUrls);
				i.putExtra("ImageType",0);
				PzDetailActivity.this.startActivity(i);
			
		}
    };
    
    private class ImageAdapter extends BaseAdapter {

		private final Activity mContext;
		List<String> list_imageUrls = new ArrayList<String>();
		private GridView.LayoutParams mImageViewLayoutParams;

		public ImageAdapter(Activity context, List<String> imageUrls) {
			mContext = context;
			list_imageUrls = imageUrls;
			// Row height is screen width / 3 × 1.5, with integer division first: 1080 → 360 → 540,
			// and 1000 → 333 → 499.5, cast to 499.
			int width=(int) (context.getResources().getDisplayMetrics().widthPixels/3*1.5);
			mImageViewLayoutParams = new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, width);
		}

		@Override
		public int getCount() {
			return list_imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return list_imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			// A recycled view already has the crop mode and layout params, so only its image is
			// replaced.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else {
				imageView = (ImageView) convertView;
			}
			Log.e("ad", "position ==  " + position);
			imageLoader.DisplayImage(list_imageUrls.get(position), imageView);
			return imageView;
		}
	}

}
