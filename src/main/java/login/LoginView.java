package login;

import com.zennolix.activities.BaseActivity;

public interface LoginView {
    /**
     * Receives View.VISIBLE while a login request runs and View.GONE on failure.
     */
    void setLoading(int loading);
    LoginAction getLoginAction();
    BaseActivity getActivity();
    void showOtp(int isOtpRequired, String otp, String otpText);
}
