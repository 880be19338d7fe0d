/*
 * Static helpers shared by the service classes: reading a stream into one string, showing simple
 * alert and progress dialogs, debug logging, and running a chmod shell command. Each method stands
 * alone. The only shared state is the cancel listener that every progress dialog from showProgress
 * receives.
 */
package com.calnolor.heepay.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaseHelper {
	/**
	 * Reads line by line and appends with no separator, so "a\nb" comes back as "ab". The stream
	 * is always closed in finally, and on a read error the text gathered so far is returned.
	 */
	public static String convertStreamToString( InputStream is){
		BufferedReader reader = new BufferedReader( new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
        String line = null;      
        try{
        	
        	while( (line = reader.readLine()) != null){
        		sb.append(line);
        	}
        
        }catch(IOException e){
        	e.printStackTrace();
        }finally{
        	try{
        		is.close();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
       
        return sb.toString();
	}
	
	public static void showDialog(Activity act, String title, String info, int iconId){
		AlertDialog.Builder ab = new AlertDialog.Builder(act);
		ab.setIcon(iconId);
		ab.setTitle(title);
		ab.setMessage(info);
		// The positive button has no listener, so pressing it only dismisses the dialog.
		ab.setPositiveButton("确定",null);
		ab.show();	
	}
	
	public static void log(String tag, String info){
		Log.d(tag, info);
	}
	
	/**
	 * Waits for the command to finish but ignores its exit status, so true means only that it ran
	 * without an IOException or an interruption.
	 */
	protected static boolean chmod(String perms, String dest) {   
        try {   
            String command = "chmod " + perms + " " + dest;   
            Runtime runtime = Runtime.getRuntime();   
            runtime.exec(command).waitFor();   
            return true;   
        } catch (IOException e) {   
            e.printStackTrace();   
        } catch (InterruptedException e) {   
            e.printStackTrace();   
        }   
        return false;   
    } 
	
	public static ProgressDialog showProgress( Context context, 
             CharSequence title, CharSequence message, boolean indeterminate, 
             boolean cancelable ) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(false);
        //禁止点屏幕消失
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
	
	private static DialogInterface.OnCancelListener cancelListener = new DialogCancelListener();

  
}
