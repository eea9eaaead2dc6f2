/*
 * Shows a start screen whose button opens AppEntry, but when a network is present and a remote
 * switch reads "open", it first requires a points total of 100 from the AppConnect offer service.
 * onCreate checks connectivity once and keeps the result in internetFlag. Only when online does it
 * build the message handler, read the switch into opened and create the activation dialog.
 * onResume refreshes the points total and deducts 7 points per elapsed day. getUpdatePoints stores
 * the total in downPoint, then either starts the game or posts message 1 for a progress dialog.
 */
package com.sysario.cn;

import air.air.HellTheDungeon.AppEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mt.httpservice.ConfigLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZzzmainActivity extends Activity implements UpdatePointsNotifier{  
    /**
     * Becomes true only when the remote switch text is "open". While false, the button goes
     * straight to the game and onResume leaves points alone.
     */
    private boolean opened=false;
    /**
     * Last positive total from getUpdatePoints. It stays 0 until a callback arrives, so an early
     * tap shows the activation dialog whenever opened is true.
     */
    private int downPoint;
    private Handler handler;
    /**
     * Dates are stored as day-only text, so the time of day is dropped from the stored value.
     */
    private SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
    private boolean internetFlag;
    private AlertDialog jihuo;
    private void dialogInvoke(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("尊敬的用户 ,本游戏需要免费下载应用以获得"+100+"个金币才能继续游戏。");
        builder.setTitle("[请先激活游戏]");
        builder.setPositiveButton("免费激活",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppConnect.getInstance(ZzzmainActivity.this).showAppOffers(ZzzmainActivity.this);
            }
        });
        // The dialog is only built here; the start button shows it when the gate applies.
        jihuo=builder.create();
    }
    private void initActivationDialog() {
        dialogInvoke();
    } 
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
         // Totals of zero or less are ignored, so downPoint keeps its previous value.
         if (pointTotal>0){
			 downPoint = pointTotal;
			 // For example, a total of 60 posts message 1 and the handler reports 40 still needed,
			 // while a total of 120 starts AppEntry and closes this screen.
			 if (downPoint<100){
			     handler.sendEmptyMessage(1);
			 } else {
			     Intent intent = new Intent(ZzzmainActivity.this,AppEntry.class);
			     startActivity(intent);
			     ZzzmainActivity.this.finish();
			 }
		 }
    }                                                          
    @Override                                                  
    public void getUpdatePointsFailed(String error) {           
                                                               
    }                                                          
    public boolean haveInternet(){
        boolean rev=false;
        try{
            ConnectivityManager manager=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info=manager.getActiveNetworkInfo();
            // Any exception leaves rev false, which callers treat as offline.
            rev=(info!=null&&info.isConnected());
        }catch(Exception e){
        }
        return rev;
    }
    private void spendPoints(){
        // Both getPoints and the later spendPoints pass this activity as the notifier for their
        // results.
        AppConnect.getInstance(this).getPoints(this);
        //获得sharedPreferences对象
        SharedPreferences sharedPreferences=getSharedPreferences("score", MODE_PRIVATE);
        //获得当前时间
        Date current=new Date();
        String currentStr=format.format(current);
        String lastStr=sharedPreferences.getString("LastTime", null);
        // On first use only today's date is recorded and nothing is deducted.
        if(lastStr==null){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("LastTime", currentStr);
            editor.commit();
        }else{
            try {
                Date last=format.parse(lastStr);
                // Whole days between the stored midnight and now, truncated. For example, a stored
                // date three calendar days back with a current time of 15:00 gives 3 days and 15
                // hours, so 3 days and 21 points.
                long day=(current.getTime()-last.getTime())/(24*60*60*1000);
                // The date is rewritten only after a deduction, so repeated resumes on the same
                // day charge nothing.
                if (day>0){
                    //执行消费操作
                    AppConnect.getInstance(this).spendPoints((int)(7*day), this);
                    //将current保存到sharedPrefreces
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("LastTime", currentStr);
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Asks for confirmation before closing. Only the positive button finishes the activity.
     */
    private void dialog() {  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定离开吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                ZzzmainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();  
            }
        });  
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zzzmain); 
            // Connectivity is sampled once here, so later network changes do not alter the
            // button's behaviour or create the handler.
            internetFlag=this.haveInternet();
            View btn1=this.findViewById(R.id.main2);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	//不能连接网络则直接进入游戏
                    if(internetFlag) {
                        // The activation dialog appears only while the switch is on and fewer than
                        // 100 points are known; otherwise the game starts.
                        if (downPoint<100&&opened){
                            jihuo.show();
                        } else {
                            Intent intent=new Intent(ZzzmainActivity.this, AppEntry.class);
                            startActivity(intent);
                            ZzzmainActivity.this.finish();
                        }
                    }
                    else{
                        Intent intent= new Intent(ZzzmainActivity.this, AppEntry.class);
                        startActivity(intent);
                        ZzzmainActivity.this.finish();
                    }
                }
            });
            // Offline, the handler, the switch read and the activation dialog are all skipped, and
            // opened stays false.
            if (internetFlag){
                handler = new Handler(){
                    public void handleMessage(Message msg) {
                        if(msg.what == 1){
                            // For example, a downPoint of 35 gives a needPoint of 65.
                            int needPoint = 100-downPoint;
                            String info = "您已经获得"+downPoint+"金币,您还需要获得"+needPoint+"金币,继续加油!";
                            AlertDialog.Builder builder = new AlertDialog.Builder(ZzzmainActivity.this);
                            builder.setMessage(info);
                            builder.setTitle("提示");
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppConnect.getInstance(ZzzmainActivity.this).showAppOffers(ZzzmainActivity.this);
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    };
                };
                AppConnect.getInstance(this);
                
                AppConnect.getInstance(this).setCrashReport(false);
                try {
                    //读取服务器配置
                    String openOffer=ConfigLoader.getConfig("http://config.example/offer/switch.txt");
                    // The comparison ignores case; a null or any other text leaves opened false.
                    if(openOffer!=null&&"open".equalsIgnoreCase(openOffer)){
                        opened=true;
                    }
                } catch (Exception e) {
                    // A failed config read keeps the gate off.
                    opened=false;
                }
                this.initActivationDialog();
            }
    }
    @Override
    protected void onResume(){
        // Runs on every resume, including the first after onCreate, and only while connected with
        // the gate on.
        if(haveInternet()&&opened)
            spendPoints();
        super.onResume();  
    }  
    @Override  
    protected void onDestroy() { 
        // Closes AppConnect only if onCreate set it up, which happens only when online.
        if(internetFlag)
            AppConnect.getInstance(this).close();
        super.onDestroy();
    }
    @Override  
    protected void onPause() {  
        super.onPause();  
    }  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first back event is intercepted; repeats from a held key fall through to
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {
            dialog();         
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
