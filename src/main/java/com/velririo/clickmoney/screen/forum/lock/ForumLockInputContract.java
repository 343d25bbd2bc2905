package com.velririo.clickmoney.screen.forum.lock;

import com.velririo.clickmoney.screen.base.IBaseView;

public interface ForumLockInputContract {

    /**
     * The int value travels in the launch intent; ForumLockInputPresenter.setMode reads 1 as set
     * up, 2 as reset and anything else as verify.
     */
    enum Mode {
        VERIFY_PASSWORD(0), SET_PASSWORD(1), RESET_PASSWORD(2);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    interface View extends IBaseView {

        void setSetPasswordView();

        void setResetPasswordView();

        void setVerifyPasswordView();

        void showPasswordDoubleConfirm();

        void onPasswordEnteredDifferently();

        void showEnterNewPassword();

        void onPasswordVerified();

        void onPasswordSetupComplete();

        void onPasswordVerifyFailed();
    }

    interface Presenter {

        void setMode(int mode);

        void onPasswordInput(String input);
    }
}
