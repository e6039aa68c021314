/*
 * Receives the outcome of a login attempt: the account, or a failure reason.
 */
package cn.raldavel.fresh.common.account;

import cn.raldavel.fresh.common.entity.Account;

public interface LoginCallback {
	void loginSuccess(Account account);
	void loginFail(String reason);
}
