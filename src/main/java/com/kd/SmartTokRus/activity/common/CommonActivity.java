/*
 * Base activity that routes UI work from any thread through one main-thread Handler created in
 * onCreate. Worker code builds a SimpleDialog, SimpleProgress or AsyncHandler message against
 * m_CommonHandler. The handler then shows toasts, a single shared progress dialog or alert
 * dialogs, refreshes lists, or runs a two-step exit prompt. onResume and a user-present receiver
 * call lock-screen hooks that subclasses override. Each instance sits in a static list from
 * onCreate to onDestroy, so exitAllActivity can finish them together. Posting needs onCreate to
 * have run first, because the handler is null before it.
 */
package com.kd.SmartTokRus.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.utils.Utils;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ShowToast" }) public abstract class CommonActivity extends GuardMultiTouchActivity {
	// 공통 토스트
	protected Toast m_Toast;
	// 종료 토스트
	protected Toast m_ExitToast;
	// 프로세스대화창
	protected Dialog m_ProcessDialog;
	// Handler
	public Handler m_CommonHandler;
	// 하위클라스들이 접수처리할수 있는 메쎄지
	// 토스트표시메쎄지
	public static final int TOAST = 1;
	// 프로세스시작메쎄지
	public static final int PROCESS_START = 2;
	// 프로세스끝남메쎄지
	public static final int PROCESS_END = 3;
	// 리스트뷰를 새로갱신해야 한다
	public static final int NOTIFY_DATASET_CHANGED = 4;
	// SimpleDialog 대화창을 현시한다
	public static final int SHOW_SIMPLE_DIALOG = 5;
	// 호출을 현장에 있는 Handler쓰레드에 넘긴다
	public static final int ASYNC_HANDLER = 6;
	// 종료 토스트 표시, 3초안에 다시 오면 Activity를 끝낸다
	public static final int EXIT_TOAST = 7;
	// 종료 토스트 제거
	public static final int EXIT_TOAST_CONFIRM = 8;
	// Progress기본지연시간
	public static final int DEFAULT_POSTDELAY_INTERVAL = 300;

	/**
	 * Activity를 조종할때 쓰는 SimpleProgress, SimpleDialog, AsyncHandler 인터페이스들
	 * Activity 에서 꺼낸 Handle객체만 있다면 쓰레드들에서 안전하게 Progress나 Dialog들을 화면에 띄울수 있게 해준다
	 */

	public static interface AsyncHandler {
		/**
		 * Runs on the handler's thread with the original Message, so arg1, arg2 and obj reach the
		 * callback unchanged; an exception it throws is caught and printed by the handler.
		 */
		public void onHandleMessage(Message msg);
	}

	// Fixed description of a two-button alert; constructing one already posts it, so there is no
	// separate show call, and a null handler throws in the constructor.
	public static class SimpleDialog {
		// 콜백함수를 내부에 감쌈
		private String title, message, okButtonTitle, cancelButtonTitle;
		private OnClickListener onOkClickListener, onCancelClickListener;

		// property
		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getOkButtonTitle() {
			return okButtonTitle;
		}

		public String getCancelButtonTitle() {
			return cancelButtonTitle;
		}

		public OnClickListener getOkClickListener() {
			return onOkClickListener;
		}

		public OnClickListener getCancelClickListener() {
			return onCancelClickListener;
		}

		// constructor
		public SimpleDialog(Handler handler, String title, String message, String okButtonTitle, String cancelButtonTitle, OnClickListener onOkClickListener, OnClickListener onCancelClickListener) {
			this.title = title;
			this.message = message;
			this.okButtonTitle = okButtonTitle;
			this.cancelButtonTitle = cancelButtonTitle;
			this.onOkClickListener = onOkClickListener;
			this.onCancelClickListener = onCancelClickListener;
			handler.sendMessage(Message.obtain(handler, SHOW_SIMPLE_DIALOG, this));
		}
	}

	// Only show and hide reach the handler. The common handler's PROCESS_START shows the fixed
	// progressing layout and reads only the show listener of these fields.
	public static class SimpleProgress {
		// 콜백함수를 내부에 감쌈
		private String title, message;
		private boolean indeterminate, cancelable;
		private OnCancelListener onCancelListener;
		private OnShowListener onShowListener;
		private OnDismissListener onDismissListener;

		/**
		 * Target of show and hide; the progress object never touches a dialog itself, the handler
		 * does.
		 */
		private Handler handler;
		private Object userData;
		/**
		 * Set only through setDialog; isShowing reads it, but PROCESS_START keeps its dialog in
		 * the activity's m_ProcessDialog, not here.
		 */
		private Dialog dialog;

		// property
		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public Boolean getIndeterminate() {
			return indeterminate;
		}

		public Boolean getCancelable() {
			return cancelable;
		}

		public OnCancelListener getCancelListener() {
			return onCancelListener;
		}

		public OnShowListener getShowListener() {
			return onShowListener;
		}

		public OnDismissListener getDismissListener() {
			return onDismissListener;
		}

		public Object getUserData() {
			return userData;
		}

		public Dialog getDialog() {
			return dialog;
		}

		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		// property setter
		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setIndeterminate(boolean indeterminate) {
			this.indeterminate = indeterminate;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public void setCancelListener(OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
		}

		public void setDismissListener(OnDismissListener onDismissListener) {
			this.onDismissListener = onDismissListener;
		}

		public void setUserData(Object userData) {
			this.userData = userData;
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}

		public SimpleProgress(Handler handler, String title, String message, boolean indeterminate, boolean cancelable, OnCancelListener onCancelListener) {
			this.handler = handler;
			this.title = title;
			this.message = message;
			this.indeterminate = indeterminate;
			this.cancelable = cancelable;
			this.onCancelListener = onCancelListener;
		}

		@Deprecated public void show() {
			handler.sendMessage(Message.obtain(handler, PROCESS_START, SimpleProgress.this));
		}

		/**
		 * The listener is stored before posting because the handler reads the field when the
		 * message arrives; if a progress dialog is already up, the listener is called at once with
		 * that dialog.
		 */
		public void show(OnShowListener onShowListener) {
			this.onShowListener = onShowListener;
			handler.sendMessage(Message.obtain(handler, PROCESS_START, SimpleProgress.this));
		}

		/**
		 * Dismisses the activity's single progress dialog whichever SimpleProgress posted it,
		 * since PROCESS_END does not compare the sender.
		 */
		public void hide() {
			handler.sendMessage(Message.obtain(handler, PROCESS_END, SimpleProgress.this));
		}
	}

	@SuppressLint("NewApi") @Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built with the no-argument constructor, so it binds to the looper of the thread running
		// onCreate, the main thread, and every case below runs there one message at a time.
		m_CommonHandler = new Handler() {
			@SuppressLint("NewApi") public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case TOAST:
					try {
						// Cancelling the previous toast means rapid messages replace each other
						// instead of queuing; obj must be a String or the failed cast is silently
						// ignored.
						if (m_Toast != null)
							m_Toast.cancel();
						m_Toast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
						m_Toast.show();
					} catch (Exception e) {
					}
					break;
				case PROCESS_START:
					Log.d("handleMessage", "PROCESS_START");
					synchronized (this) {
						try {
							// 이미 현시된다면
							if (m_ProcessDialog != null) {
								removeMessages(PROCESS_END, msg.obj);
								if (msg.obj instanceof SimpleProgress && ((SimpleProgress) msg.obj).onShowListener != null)
									((SimpleProgress) msg.obj).onShowListener.onShow(m_ProcessDialog);
								break;
							}
						} catch (Exception ex) {
						}
						try {
							// create dialog
							m_ProcessDialog = new Dialog(CommonActivity.this);
							// no title, translucent background
							m_ProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Colour 0 is fully transparent, so only the progressing layout is
							// visible.
							m_ProcessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
							// 동기화공통대화창을 setXml로 설정
							m_ProcessDialog.setContentView(R.layout.progressing);
							m_ProcessDialog.setTitle(R.string.popup_msg_processing);
							// 취소 불가 설정
							m_ProcessDialog.setCancelable(false);
							// Objects that are not a SimpleProgress still get a dialog, just
							// without a show listener.
							if (msg.obj instanceof SimpleProgress)
								m_ProcessDialog.setOnShowListener(((SimpleProgress) msg.obj).onShowListener);
							m_ProcessDialog.show();
							// isLoading follows m_ProcessDialog; PROCESS_END clears both together.
							isLoading = true;
						}
						catch (Exception e) {
						}
					}
					break;
				case PROCESS_END:
					synchronized (this) {
						try {
							if (m_ProcessDialog != null) {
								m_ProcessDialog.dismiss();
								m_ProcessDialog = null;
								isLoading = false;
							}
						} catch (Exception e) {
						}
					}
					break;
				case NOTIFY_DATASET_CHANGED:
					try {
						// arg1 carries the ListView id and obj the adapter; the adapter is
						// attached only when the list has none, so later messages just refresh it.
						// A missing view or wrong type is swallowed.
						ListView listView = (ListView) findViewById(msg.arg1);
						ArrayAdapter adapter = (ArrayAdapter) msg.obj;
						if (listView.getAdapter() == null)
							listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
					break;
				case SHOW_SIMPLE_DIALOG:
					SimpleDialog sd = (SimpleDialog) msg.obj;
					try {
						Builder b = Utils.getOSDefaultDialog(CommonActivity.this);
						b.setTitle(sd.getTitle());
						b.setMessage(sd.getMessage());
						b.setNegativeButton(sd.getOkButtonTitle(), sd.getOkClickListener());
						b.setPositiveButton(sd.getCancelButtonTitle(), sd.getCancelClickListener());
						b.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ASYNC_HANDLER:
					try {
						((AsyncHandler) msg.obj).onHandleMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case EXIT_TOAST:
					try {
						// A pending EXIT_TOAST_CONFIRM means the previous exit message came less
						// than 3000 ms ago. Example: messages at 0 s and 2 s finish the activity;
						// at 0 s and 4 s the confirm has already run, so the second shows a new
						// toast and opens a new window.
						if (hasMessages(EXIT_TOAST_CONFIRM)) {
							if (m_ExitToast != null) {
								m_ExitToast.cancel();
								m_ExitToast = null;
							}
							finish();
						} else {
							m_ExitToast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_LONG);
							m_ExitToast.show();
							// 신호 발생해서 3초 후에 삭제한다.
							sendMessageDelayed(Message.obtain(this, EXIT_TOAST_CONFIRM), 3000);
						}
					} catch (Exception e) {
					}
					break;
				case EXIT_TOAST_CONFIRM:
					try {
						if (m_ExitToast != null) {
							m_ExitToast.cancel();
						}
					} catch (Exception e) {
					}
					break;
				}
			}
		};

		// Registered only after the handler exists; onDestroy removes it again.
		addActivity(this);
	}// onCreate

	// Toasts are cancelled so a pending one does not stay on screen after the activity ends.
	@Override public void finish() {
		if (m_Toast != null)
			m_Toast.cancel();
		if (m_ExitToast != null)
			m_ExitToast.cancel();

		System.gc();
		super.finish();
	}

	@Override protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
	}// onApplyThemeResource

	@Override protected void onDestroy() {
		removeActivity(this);
		// A null token clears every queued message and callback, so a delayed EXIT_TOAST_CONFIRM
		// or a late PROCESS_START cannot run against a destroyed activity.
		m_CommonHandler.removeCallbacksAndMessages(null);
		if (m_ProcessDialog != null)
			m_ProcessDialog.dismiss();

		System.gc();
		super.onDestroy();
	}// onDestroy

	// Registered by onResume only while the keyguard blocks input. On unlock it unregisters
	// itself, so it fires once, then calls the user-unlock hook and the common hook, each guarded
	// so a throwing hook does not stop the other.
	protected final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
				return;
			try {
				unregisterReceiver(userPresentReceiver);
			} catch (Exception ex) {
			}
			try {
				onUserReleaseLockScreen();
			} catch (Exception ex) {
			}
			try {
				onReleaseLockScreen();
			} catch (Exception ex) {
			}
		}// onReceive
	};

	@Override protected void onPause() {
		try {
			// Wrapped because the receiver is usually not registered at this point, and
			// unregistering an unknown receiver throws IllegalArgumentException.
			unregisterReceiver(userPresentReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}// onPause

	@Override protected void onResume() {
		super.onResume();

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Both branches end in onReleaseLockScreen: at once when the device is already unlocked,
		// or from userPresentReceiver once the user unlocks.
		if (km.inKeyguardRestrictedInputMode())
			registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		else {
			onAutoReleaseLockScreen();// 화면잠그기 해제(자동)
			onReleaseLockScreen();// 화면잠그기 해제
		}
	}// onResume

	// Empty hooks for subclasses; onUserReleaseLockScreen runs only after a manual unlock, and
	// onAutoReleaseLockScreen only when resuming already unlocked.
	protected void onUserReleaseLockScreen() {
	}

	protected void onReleaseLockScreen() {
	}

	protected void onAutoReleaseLockScreen() {
	}

	/**
	 * Handler
	 */
	public Handler getCommonHandler() {
		return m_CommonHandler;
	}// getCommonHandler
	public boolean isLoading=false;

	// Static, so it holds registered activities for the whole process; entries leave only through
	// removeActivity.
	private final static ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity a) {
		// Removing first keeps each activity in the list at most once and moves a re-added one to
		// the end.
		activityList.remove(a);
		activityList.add(a);
	}// addActivity

	public static void removeActivity(Activity a) {
		activityList.remove(a);
	}// removeActivity

	public static void exitAllActivity() {
		// finish does not remove entries itself; CommonActivity removes them in onDestroy, which
		// runs later, so this loop does not change the list it walks.
		for (Activity a : activityList) {
			a.finish();
		}
	}// exitAllActivity

	// 공통 알림창
	public AlertDialog confirm(int msg, int positiveMsg, int negativeMsg, OnClickListener positiveClickListener, OnClickListener negativeClickListener) {
		// Non-cancelable confirmation with the fixed notice title; msg and both button labels are
		// string resource ids, and the shown dialog is returned so callers can dismiss it.
		Builder b = Utils.getOSDefaultDialog(this);
		b.setTitle(R.string.popup_title_noti);
		b.setMessage(msg);
		b.setPositiveButton(positiveMsg, positiveClickListener);
		b.setNegativeButton(negativeMsg, negativeClickListener);
		b.setCancelable(false);

		b.create();
		return b.show();
	}// confirm

}// class
