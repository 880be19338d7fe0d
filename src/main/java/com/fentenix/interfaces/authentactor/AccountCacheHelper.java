/*
 * A lazily made singleton holds the current Account, a wrapper of a login name, which callers set,
 * read and clear with destroy. null means no account.
 */
package com.fentenix.interfaces.authentactor;

/**
 * The game account logged in for the current order, if any.
 */
public class AccountCacheHelper {

    private static AccountCacheHelper instance;

    private Account curAccount;

    public static synchronized AccountCacheHelper getInstance() {
        if (instance == null) {
            instance = new AccountCacheHelper();
        }
        return instance;
    }

    public Account getCurAccount() {
        return curAccount;
    }

    public void setCurAccount(Account account) {
        curAccount = account;
    }

    /**
     * Clears only the account; the singleton itself stays.
     */
    public void destroy() {
        curAccount = null;
    }

    /**
     * Immutable, because the login name is fixed at construction.
     */
    public static class Account {

        private final String loginName;

        public Account(String loginName) {
            this.loginName = loginName;
        }

        public String getLoginName() {
            return loginName;
        }
    }
}
