/*
 * Checks account inputs against fixed regular expressions; every check returns false for null.
 */
package util;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens.
 */
public class InputValidator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly 11 digits starting with 1: 13800000000 passes, while 23800000000 and the 10-digit
     * 1380000000 fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPhoneValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** A code of 4 to 8 digits. */
    public static boolean isCheckCodeValid(String code) {
        // String.matches must match the whole string, so "1234a" fails.
        return code != null && code.matches("\\d{4,8}");
    }

    /** 6 to 20 characters, no spaces. */
    public static boolean isPasswordValid(String password) {
        return password != null && password.matches("\\S{6,20}");
    }
}
