/*
 * Connects the push agent to a context and binds or unbinds the logged-in user's id as a push
 * alias. initPushConfig gets the agent the first time it is called. It starts and enables the
 * agent only when the agent is not yet enabled or registered, and then tries the alias change at
 * once. Because the registration id may not be ready yet, the register callback tries again with
 * an add once registration finishes.
 */
package cn.raldavel.fresh.common;

import android.content.Context;

import cn.raldavel.fresh.common.account.LoginService;
import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.common.utils.EnumConst;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class CustomerPushUtils {

	public static int numOfAddingAlias = 0;
	public PushAgent pushAgent;
	public static final String CUSTOMER_ALIAS_TYPE = EnumConst.AppType.CUSTOMER
			.name();// 消息推送别名类型
	/**
	 * The alias task runs only when the registration id has exactly this length. Any other length,
	 * including an empty id, skips it silently.
	 */
	public final int ANDROID_PUSH_LENGTH = 44;
	public Context context;

	public CustomerPushUtils(Context context) {
		this.context = context;
	}

	public void initPushConfig(boolean toAddAlias) {
		// 注册推送服务
		if (pushAgent == null) {
			pushAgent = PushAgent.getInstance(context);
		}
		// The alias attempt below runs even when this block is skipped, so an agent that is
		// already registered gets its alias updated straight away.
		if (!pushAgent.isEnabled() || !pushAgent.isRegistered()) {
			pushAgent.onAppStart();
			pushAgent.enable(mRegisterCallback);
		}
		addOrRemoveAlias(toAddAlias);
	}

	/**
	 * 添加或删除别名
	 * 
	 * @param toAddAlias
	 */
	private void addOrRemoveAlias(boolean toAddAlias) {
		// The current account's user id, turned into a string, becomes the alias. Its type is
		// always CUSTOMER_ALIAS_TYPE.
		String deviceToken = pushAgent.getRegistrationId();
		Account account = LoginService.getCurrentUser(context);
		if (null != pushAgent && null != account && null != deviceToken
				&& deviceToken.length() == ANDROID_PUSH_LENGTH) {
			// 添加用户id 别名
			new CustomerPushTask.AliasTask(pushAgent, toAddAlias,
					account.getUserId() + "", CUSTOMER_ALIAS_TYPE).execute();
		}
	}

	/**
	 * 获取开关推送消息状态
	 */
	public boolean hasAlias = false;
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			// Finishing registration always triggers an add, whatever value was passed to
			// initPushConfig.
			addOrRemoveAlias(true);
		}
	};

	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
		@Override
		public void onUnregistered(String registrationId) {
			System.out.println("关闭消息推送 ");
		}
	};

	/**
	 * 开启或关闭
	 */
	@SuppressWarnings("unused")
	private void switchPush() {
		// Enables the agent only when it is neither enabled nor registered. Every other state,
		// including registered but not enabled, leads to disable.
		if (!pushAgent.isEnabled() && !UmengRegistrar.isRegistered(context)) {
			pushAgent.enable(mRegisterCallback);
		} else {
			pushAgent.disable(mUnregisterCallback);
		}
	}
}
