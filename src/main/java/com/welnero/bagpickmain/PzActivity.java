/*
 * Extends ZxActivity and overrides only setview, for a layout with a flight-number field and a
 * send button, and getmessage, for today's "pz" list; onCreate, the resume reload, the dialog and
 * the list come from the parent. A send checks the flight number, registers mainhandler in the
 * application and opens photo selection. Message 5 on mainhandler then runs dosendpz, which posts
 * the uploaded names to the service on a thread. It answers on mainhandler with 2 on "ok", or on
 * the inherited handler with 0 otherwise.
 */
package com.welnero.bagpickmain;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnero.bagpick.R;
import com.welnero.equipment.PhoteSelectActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Load planner's main screen: sends a flight's load plan as up to three photos and lists the
 * user's own load plans of today with the loader screen's list code.
 */
public class PzActivity extends ZxActivity {
	private EditText etfltnr;
	private String curfltnr;
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Called from ZxActivity.onCreate before it looks up lv_list and button1, so activity_pz must
	 * contain both ids.
	 */
	@Override
	void setview(){
		setContentView(R.layout.activity_pz);
		etfltnr=(EditText)findViewById(R.id.editText_fltnr);
		Button btnsend=(Button)findViewById(R.id.btn_sendimg);
		btnsend.setOnClickListener(click2);
	}

	@Override
	String getmessage(){
		Date curDate=new Date(System.currentTimeMillis());
		// The day is formatted as yyyy-MM-dd from the device clock at the moment of the query.
		return MyWebService.getbagpickmainmessage(curuser, sdf.format(curDate), "pz", sysflag);
	}

	private View.OnClickListener click2 = new View.OnClickListener(){
		public void onClick(View v) {
			// Trimmed, so a field holding only spaces counts as empty.
			curfltnr=etfltnr.getText().toString().trim();
			if(curfltnr.equals("")){
				Toast.makeText(PzActivity.this.getApplicationContext(), "航班号不能为空！", Toast.LENGTH_LONG).show();
			}else{
				//上传照片后由message 5返回
				myApp.setmainhandler(mainhandler);
				Intent intent = new Intent(PzActivity.this, PhoteSelectActivity.class);
				intent.putExtra("ImageCount", 3);
				startActivity(intent);
			}
		}
	};

	/**
	 * Created on the main thread, so its cases may touch views; message 2 closes the dialog opened
	 * by dosendpz and reloads the list through updateview.
	 */
	Handler mainhandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
				case 5:
					dosendpz();
					break;
				case 2:
					pd.cancel();
					Toast.makeText(PzActivity.this.getApplicationContext(), "配载信息已发送", Toast.LENGTH_LONG).show();
					updateview();
					break;
			}
		}
	};

	void dosendpz(){
		//已上传的图片名
		final String imgnames=TextUtils.join("|", myApp.gettempstringarray());
		ShowWait();
		new Thread(){
			public void run(){
				try{
					// Any reply other than "ok" goes to the parent's handler as 0, which closes
					// the dialog and shows the connection toast.
					if(!MyWebService.bagpicksetfunction(curuser,curfltnr,imgnames,"addpz",sysflag).equals("ok")){
						Message message=handler.obtainMessage();
						message.what=0;
						handler.sendMessage(message);
					}else{
						Message message=mainhandler.obtainMessage();
						message.what=2;
						mainhandler.sendMessage(message);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
}
