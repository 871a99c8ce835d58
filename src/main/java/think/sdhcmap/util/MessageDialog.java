/*
 * Wraps one shared AlertDialog.Builder behind a static instance, so callers chain setMessage,
 * button and configure calls and finish with show. getInstance stores the activity in the static
 * context before constructing, because the constructor builds from that field. Every chained
 * method returns the static instance, not this. configure and setNotCancelable register a dismiss
 * listener that clears builder, instance and context, so the next getInstance starts fresh.
 */
package think.sdhcmap.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MessageDialog {

	private AlertDialog.Builder builder;
	private static Context context;
	private static MessageDialog instance;

	/**
	 * The builder is created when no instance exists or when another activity than the last one
	 * is passed in, so each dialog is built on the activity that asks for it.
	 */
	public static MessageDialog getInstance(Activity activity) {
		// Activities are compared by reference, so passing a different activity discards the old
		// builder and all its settings.
		if (instance == null || context != activity) {
			context = activity;
			instance = new MessageDialog();
		}
		return instance;
	}
	public MessageDialog(){
		// Reads the static context, so it depends on getInstance having stored the activity first.
		builder = new AlertDialog.Builder(context);
	}
	// 只显示信息
	public MessageDialog setMessage(String message){
		builder.setMessage(message);
		return instance;
	}
	public MessageDialog setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
		// A null listener is swapped for an empty one, so the button still shows and a click only
		// closes the dialog.
		if (onClickListener != null) {
			builder.setPositiveButton(text, onClickListener);
		} else {
			builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		return instance;
	}

	
	public MessageDialog configure(String title, String message, int resourcesId) {			
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(resourcesId);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		setOnDismissListener();
		return instance;
	}
	// 对话框关闭后释放单例及其持有的上下文
	public void setOnDismissListener() {
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing instance makes the next getInstance build a new builder, even for the
				// same activity.
				builder = null;
				instance = null;
				context=null;
			}
		});
	}


	public MessageDialog setNotCancelable() {
		builder.setCancelable(false);
		setOnDismissListener();
		return instance;
	}

	/**
	 * 取消的按钮
	 * @param text 按钮文字
	 * @param onClickListener 点击监听，为空时点击不做处理
	 * @return 当前实例
	 */
	public MessageDialog setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
		if (onClickListener != null) {
			builder.setNegativeButton(text, onClickListener);
		} else {
			builder.setNegativeButton(text,
				new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				   }
			});
		}
		return instance;
	}

	public void show() {
		builder.create().show();
	}

}
