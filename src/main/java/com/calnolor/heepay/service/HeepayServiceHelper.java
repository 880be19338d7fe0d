/*
 * Drives payment through a separate service app: it checks whether that app is installed, copies a
 * bundled apk out of assets or looks up a newer download, shows install and download prompts, and
 * binds to the remote service to pay. pay() binds with serviceConnection and starts a PayRunnable
 * thread. The connection callbacks publish the bound IRemoteHeepayService into mService under
 * mLock, and the one shared serviceCallback is registered with that service and later
 * unregistered. Install and update results travel as messages to serviceHandler and to the
 * caller's handler, and progressDialog and dialog are closed together by closeProgress.
 */
package com.calnolor.heepay.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.calnolor.heepaysdk.common.ReturnValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HeepayServiceHelper {
	
	// 表明是否正在支付
	protected boolean mbPaying;
	// 表明是否正在进行登陆
	protected boolean mbLogining;
	/**
	 * Held while mService is swapped in onServiceConnected and cleared in onServiceDisconnected.
	 */
	protected Object mLock;
	protected Context mContext;
	protected boolean bLogEnabled = false;
	Dialog dialog = null;

	protected static final String TAG = "HeepayServiceHelper";
	
	private HeepaySDKApi sdkApi;
	
	protected IRemoteHeepayService mService = null;

	// service进程回调绑定
	IRemoteServiceCallback serviceCallback = new PayResultCallback(this);

	public void setLogEnabled(boolean bEnabled) {
		bLogEnabled = bEnabled;
	}

	/**
	 * mService starts null, so the first pay() call binds. The HeepaySDKApi singleton is
	 * initialised here with this context before any update lookup uses it.
	 */
	public HeepayServiceHelper(Context context) {
		mService = null;
		mbPaying = false;
		mbLogining = false;
		mContext = context;
		mLock = new Object();
		sdkApi = HeepaySDKApi.getInstance();
		sdkApi.init(mContext);
	}

	/**
	 * Returns false at once while mbPaying is set, or when binding throws or is refused, and it
	 * clears mbPaying only in those two bind-failure cases. On success mbPaying stays set and the
	 * work moves to a new PayRunnable thread, which receives handler and what.
	 */
	public boolean pay(final Bundle payInfo, Handler handler, int what) {
		
		if (bLogEnabled) {
			Log.d(TAG, " enter pay()");
			Log.d(TAG, "payInfo = " + payInfo.toString() + ", is in paying "
					+ mbPaying);
		}
		// 如果正在支付即为true
		if (mbPaying)
			return false;

		mbPaying = true;
		// Overwritten on every accepted call, so only the latest caller's handler is kept.
		callbackHandler = handler;

		// 如果是第一次调用，那么mService为null，那么需要先去bindService
		if (mService == null) {
			if (bLogEnabled) {
				Log.d(TAG, "will bindService now!");
			}
			boolean bRet = false;
			try {
				// Binds by action and restricts the intent to the service app's package.
				// BIND_AUTO_CREATE starts the service if it is not already running.
				Intent serviceIntent = new Intent("com.calnolor.heepay.service.HeepayService");
				serviceIntent.setPackage("com.calnolor.heepay");
				bRet = mContext.bindService(
						serviceIntent,
						serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				if (bLogEnabled) {
					Log.d(TAG, "bindService exception, pay() return false!");
					e.printStackTrace();
				}
				mbPaying = false;
				return false;
			}

			if (!bRet) {
				if (bLogEnabled) {
					Log.d(TAG, "bindService fail, pay() return false!");
				}
				mbPaying = false;
				return false;
			}
		}
		// 在bindService成功之后会调用onServiceConnection方法这时绑定service成功，那么会启动一个新的进行支付
		new Thread(new PayRunnable(this, payInfo, handler, what)).start();
		// 这里bindService成功
		return true;
	}

	// pay() binds through this connection: it hands the service to PayRunnable, which waits for it
	ServiceConnection serviceConnection = new HeepayServiceConnection(this);

	// 绑定成功，设置回调，设置service为IRemoteHeepayService.Stub.asInterface(service)指的实例
	ServiceConnection callbackConnection = new ServiceConnection() {

		// 在bindService之后此方法会被调用
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			if (bLogEnabled) {
				Log.d(TAG, "call onServiceConnected");
			}
			// The callback is registered on the new binder before mService is replaced. If
			// registration throws, the method returns before the swap and mService keeps its old
			// value.
			try {
				// 返回操作service业务的引用
				IRemoteHeepayService newService = IRemoteHeepayService.Stub
						.asInterface(service);
				// 注册service的回调
				newService.registerCallback(serviceCallback);
				// 锁定并将刚绑定的service实例替换掉mService
				IRemoteHeepayService oldService;
				synchronized (mLock) {
					oldService = HeepayServiceHelper.this.mService;
					HeepayServiceHelper.this.mService = newService;
				}
				// When a service was already held, the shared callback is removed from it and
				// serviceConnection is unbound.
				if (oldService != null) {
					// 虽然现在待不明白这里为什么要解绑定这服务
					if (bLogEnabled) {
						Log
								.d(TAG,
										"getOldPayService from pay.onServiceConnected");
					}
					// 解除注册了的回调
					if (oldService != null)
						oldService.unregisterCallback(serviceCallback);
					mContext.unbindService(serviceConnection);
				}
			} catch (Exception e) {
				if (bLogEnabled) {
					Log
							.d(TAG,
									"serviceConnection.onServiceConnected register CallBack exception");
					e.printStackTrace();
				}
				return;
			}
		}

		// 服务连接断开时解除回调
		public void onServiceDisconnected(ComponentName className) {
			if (bLogEnabled) {
				Log.d(TAG, "call onServiceDisconnected");
			}

			IRemoteHeepayService service;
			// mService is cleared under the lock, and the callback is unregistered outside it, so
			// a slow remote call does not hold the lock. Failures there are only logged.
			synchronized (mLock) {
				service = mService;
				mService = null;
			}
			if (service != null) {
				try {
					// 注销service的回调
					service.unregisterCallback(serviceCallback);
				} catch (Exception e) {
					if (bLogEnabled) {
						Log
								.d(TAG,
										"serviceConnection.onServiceDisconnected register CallBack exception");
						e.printStackTrace();
					}
				}
			}
		}

	};
	
	private Handler serviceHandler = new InstallHandler(this);
	Handler resultHandler = new UpdateHandler(this);
	Handler callbackHandler;
	
	/**
	 * 请求是否安装快捷支付服务
	 * with 下载提示
	 * 
	 */
	public void isHeepayServiceInstalled(Handler handler )
	{
		boolean installed=false;
		
		//判断是否安装过安全支付服务
        PackageManager pm=mContext.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		String heepayPackage="com.calnolor.heepay";
        // Package names are compared case-insensitively against every installed package.
        for ( int j = 0; j < pinfo.size(); j++ ) {			
			if ( pinfo.get(j).packageName.equalsIgnoreCase(heepayPackage) ) {
				installed = true;			
				break;
			}
		}
        //获取临时文件路径
		File file = mContext.getCacheDir();
		// The cache-directory path under SERVICE_NAME is both the copy target and the path carried
		// by the messages below.
		String filePath=file.getAbsolutePath()+"/"+HeepaySDKConstant.SERVICE_NAME;
		
		// 显示进度条
		progressDialog = BaseHelper.showProgress(mContext, null, "正在启动安全支付服务", false, true);
				
		if(!installed)//如果没有安装,从资源中解压到缓存目录
        {   
			// The caller hears CHECK_UNINSTALL first. Then either the copied apk path goes to
			// serviceHandler as RQF_INSTALL_CHECK, or, when there is no bundled apk, a
			// CheckUpdateThread takes over with the same path.
			handler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.CHECK_UNINSTALL));
			if(retrieveApkFromAssets(mContext,HeepaySDKConstant.SERVICE_NAME, filePath)){       	    
	           serviceHandler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.RQF_INSTALL_CHECK, filePath));    
			}else
           //在assets 中没有包含安全支付服务。
           {
        	   new CheckUpdateThread(this, filePath).start();           	               
           }          
        }
        else
        {
    	    handler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.CHECK_INSTALL, filePath));
    	    closeProgress();
        }    
        
	}
    
	/**
	 * try install
	 * 
	 * @param path
	 */
	public void showInstallConfirmDialog(Context context, final String path) {
		new AlertDialog.Builder(context).setTitle("安全支付服务安装").setMessage(
				"为保证您的交易安全，需要您安装ExamplePay安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
				.setPositiveButton("确定", new InstallClickListener(this,
						path, context)).setNegativeButton("取消",
						new DialogDismissListener(this)).show();
	}
	
	/**
	 * 
	 * @param context
	 * @param assetFileName	资源文件名
	 * @param toFilePath 拷贝过来路径
	 * @return 拷贝成功返回true
	 */
	public boolean retrieveApkFromAssets(Context context, String assetFileName, String toFilePath) 
	{
		boolean bRet = false;
		
		try{
			InputStream is = mContext.getAssets().open(assetFileName);
			
			//文件已经存在先删除以前的
			File file = new File(toFilePath);
			// Any existing copy is deleted first, so the file is rewritten from scratch.
			if(file.exists()){
				file.delete();
			}

			//拷贝文件
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks until read returns -1. A missing asset raises
			// FileNotFoundException and gives false; other IO errors are printed and also leave
			// the result false.
			while((i = is.read(temp)) > 0){
				fos.write(temp, 0, i);
			}
			
			fos.close();
			is.close();
					
			bRet = true;
		}catch(FileNotFoundException e){
			return false;
		}catch(IOException e){
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public static PackageInfo getApkInfoFromPath(Context context, String filePath)
	{
		// Parses an apk file without installing it. PackageManager returns null when the file is
		// not a readable package.
		return context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_META_DATA);
	}
	
	/**
	 * Returns the server's download address only when the given versionCode is strictly below
	 * getAppVer. For example, 5 against 6 gives the URL, and 6 against 6 gives null. An error
	 * result or any exception also gives null.
	 */
	public String checkNewUpdate(PackageInfo info) {
		try {
			ReturnValue rv = sdkApi.InitHeepayService();
			if (!rv.hasError()) {
				VersionInfo versionInfo = (VersionInfo) rv.getReturnObject();
				if (info.versionCode < versionInfo.getAppVer()) {
					return versionInfo.getDownloadUrl();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/*
	 * checkNewUpdate return download url
	 */
	public String checkNewUpdateUrl() {
		try {
			ReturnValue rv = sdkApi.InitHeepayService();
			if (!rv.hasError()) {
				VersionInfo versionInfo = (VersionInfo) rv.getReturnObject();
				// There is no version comparison here: whenever the lookup succeeds, its URL is
				// returned.
				return versionInfo.getDownloadUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	private ProgressDialog progressDialog=null; 
	private ProgressDialog downloadDialog=null; 	
	
    final boolean downloadToFile(Context context,String downUrl,String filePath)
    {
   
    		boolean bRet = false;
    		
    		try{
    			// Any exception from the download is printed and reported as false.
    			bRet = new NetworkManager(mContext).urlDownloadToFile(context, downUrl, filePath);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    		return bRet;
    }

	/**
	 * Each dialog is set to null after it is dismissed, so repeated calls do nothing more. Dismiss
	 * errors are printed and ignored.
	 */
	public void closeProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String pendingDownloadUrl=null;

	// 提示下载最新版本的安全支付服务
	void showDownloadConfirmDialog(Context context, String downloadUrl, String filePath) {
		new AlertDialog.Builder(context).setTitle("安全支付服务最新版本下载").setMessage(
				"为保证您的交易安全，需要您安装最新版本ExamplePay安全支付服务，才能进行付款。\n\n点击确定，立即下载。")
				.setPositiveButton("下载", new DownloadClickListener(this,
						context, downloadUrl, filePath)).setNegativeButton("取消",
						new DialogCloseListener(this)).show();
	}

}
