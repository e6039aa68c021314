/*
 * Robolectric tests of account storage. saveUserInfo and AccoutStroage keep a single account whose
 * token LoginService reads back, and both the service logout and the storage logout leave no
 * account behind.
 */
package cn.raldavel.fresh.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.entity.Account;
import cn.raldavel.fresh.user.db.AccoutStroage;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    /**
     * Sets only the name and token that the assertions check.
     */
    static Account account(String name, String token) {
        Account a = new Account();
        a.setUserName(name);
        a.setToken(token);
        return a;
    }

    @Test
    public void keepsOneAccountRowWithItsToken() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginService service = new LoginService(ctx);
        // Starts logged out because each Robolectric test gets a fresh application.
        assertFalse(service.isLogin(ctx));

        LoginService.saveUserInfo(ctx, account("13800000000", "t1"));
        // The second save replaces the first rather than adding a row, so the token and user name
        // come from the later account.
        LoginService.saveUserInfo(ctx, account("13900000000", "t2"));
        assertTrue(service.isLogin(ctx));
        assertEquals("t2", LoginService.getToken(ctx));
        assertEquals("13900000000", new AccoutStroage(ctx).getAccount().getUserName());

        service.logout();
        // After logout the token reads as an empty string.
        assertEquals("", LoginService.getToken(ctx));
        assertNull(LoginService.getCurrentUser(ctx));
    }

    @Test
    public void storageLogoutClearsTheAccount() {
        Context ctx = RuntimeEnvironment.getApplication();
        AccoutStroage storage = new AccoutStroage(ctx);
        assertTrue(storage.saveAccount(account("13800000000", "t1")));
        assertTrue(storage.loginOut());
        assertNull(storage.getAccount());
        assertFalse(new LoginService(ctx).isLogin(ctx));
    }
}
