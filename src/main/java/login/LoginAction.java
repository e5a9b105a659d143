/*
 * Signs a user in with a school code, credentials and a remember-token choice.
 */
package login;

import android.content.Context;

public interface LoginAction {
    void login(Context context, String schoolCode, String userName, String password, boolean tokenRemember);
}
