/*
 * Opens the chat library's ConversationActivity for a result when the base class's lazy start hook
 * runs, and on the matching result tells the registered OnServiceFinishListener.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.ConversationActivity;

/**
 * 客服：显示时打开美洽会话，返回后通知切回之前的标签
 */
public class ServiceFragment extends TabPageFragmentBase {

	private static final int TO_CONVERSATION = 1;
	private OnServiceFinishListener listener;

	public void setOnServiceFinishListener(OnServiceFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		startActivityForResult(new Intent(getActivity(), ConversationActivity.class), TO_CONVERSATION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request reaches the listener; a cancelled chat, another
		// request code or an unset listener does nothing.
		if (requestCode == TO_CONVERSATION && resultCode == Activity.RESULT_OK && listener != null) {
			listener.onServiceFinish();
		}
	}

	public interface OnServiceFinishListener {
		void onServiceFinish();
	}
}
