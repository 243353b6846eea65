// Stand-in for the app's HTTP backend (not reachable here): the account paths (jwt/*, user/*) over
// an in-memory store: accounts by e-mail, salted password hashes, login tokens, and e-mail codes,
// which are "sent" by printing them to the server's output.
package standin.backend;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

class Accounts {

    /** How long an e-mail code can be used. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static class Account {
        final User user;
        byte[] salt;
        byte[] hash;

        /** The push registration id of the user's phone (phoneType 1: Android). */
        String pushToken;

        Account(User user) {
            this.user = user;
        }
    }

    private static class EmailCode {
        final String code;
        final long expires;

        EmailCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final PrintStream out;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, EmailCode> codes = new HashMap<>();
    private int lastUserNumber;

    Accounts(PrintStream out) {
        this.out = out;
    }

    Map<String, Function<Map<String, String>, Reply>> routes() {
        Map<String, Function<Map<String, String>, Reply>> routes = new LinkedHashMap<>();
        routes.put("jwt/auth", this::auth);
        routes.put("jwt/authToken", this::authToken);
        routes.put("user/registerUser", this::register);
        routes.put("user/emil", this::sendCode);
        routes.put("user/emilWan", this::resetPassword);
        routes.put("user/onePersonal", this::profile);
        routes.put("user/updatePersonal", this::updateProfile);
        routes.put("user/logoff", this::logoff);
        routes.put("user/updatePushToken", this::updatePushToken);
        return routes;
    }

    /** The user with this code, or null (Waves names the users of its waves by it). */
    User user(String userCode) {
        Account account = byCode.get(userCode);
        return account == null ? null : account.user;
    }

    /** userEmail, passWord → data {token, userJson}. */
    private Reply auth(Map<String, String> form) {
        Account account = byEmail.get(form.get("userEmail"));
        if (account == null || !matches(account, form.get("passWord"))) {
            return Reply.refuse(Reply.UNAUTHORIZED, "Wrong e-mail or password");
        }
        String token = randomHex(16);
        tokens.put(token, account.user.userCode);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("userJson", account.user);
        return Reply.ok("Logged in", data);
    }

    /** token → data {userJson}. */
    private Reply authToken(Map<String, String> form) {
        String userCode = tokens.get(form.get("token"));
        if (userCode == null) {
            return Reply.refuse(Reply.UNAUTHORIZED, "Unknown or expired token");
        }
        return Reply.ok("Logged in", single("userJson", byCode.get(userCode).user));
    }

    /** nickName, userEmail, passWord. */
    private Reply register(Map<String, String> form) {
        String email = form.get("userEmail");
        String nickname = form.get("nickName");
        String password = form.get("passWord");
        if (email == null || !EMAIL.matcher(email).matches() || isBlank(nickname) || isBlank(password)) {
            return Reply.refuse(Reply.BAD_REQUEST, "Nickname, a valid e-mail and a password are needed");
        }
        if (byEmail.containsKey(email)) {
            return Reply.refuse(Reply.CONFLICT, "This e-mail is already registered");
        }
        User user = new User();
        user.userCode = String.format("U%06d", ++lastUserNumber);
        user.identificationCode = email;
        user.userEmail = email;
        user.nickName = nickname;
        user.validind = "1";
        Account account = new Account(user);
        setPassword(account, password);
        byEmail.put(email, account);
        byCode.put(user.userCode, account);
        return Reply.ok("Registered", null);
    }

    /** emailaddress: a new code replaces the one sent before. */
    private Reply sendCode(Map<String, String> form) {
        String email = form.get("emailaddress");
        if (!byEmail.containsKey(email)) {
            return Reply.refuse(Reply.NOT_FOUND, "No account with this e-mail");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email, new EmailCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        out.println("[backend] e-mail to " + email + ": your code is " + code);
        out.flush();
        return Reply.ok("The code was sent", null);
    }

    /** emailaddress, code, passWord: the code is used up; the old tokens stop working. */
    private Reply resetPassword(Map<String, String> form) {
        String email = form.get("emailaddress");
        EmailCode sent = codes.get(email);
        if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(form.get("code"))) {
            return Reply.refuse(Reply.FORBIDDEN, "Wrong or expired code");
        }
        if (isBlank(form.get("passWord"))) {
            return Reply.refuse(Reply.BAD_REQUEST, "A password is needed");
        }
        codes.remove(email);
        Account account = byEmail.get(email);
        setPassword(account, form.get("passWord"));
        dropTokens(account.user.userCode);
        return Reply.ok("The password was changed", null);
    }

    /** userCode → data {tUserPO}. */
    private Reply profile(Map<String, String> form) {
        Account account = byCode.get(form.get("userCode"));
        if (account == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such user");
        }
        return Reply.ok("OK", single("tUserPO", account.user));
    }

    /** userCode, and sex ("0" or "1") and/or nickName. */
    private Reply updateProfile(Map<String, String> form) {
        Account account = byCode.get(form.get("userCode"));
        if (account == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such user");
        }
        String sex = form.get("sex");
        String nickname = form.get("nickName");
        if ((sex == null && nickname == null) || (sex != null && !sex.matches("[01]"))
                || (nickname != null && isBlank(nickname))) {
            return Reply.refuse(Reply.BAD_REQUEST, "Nothing valid to change");
        }
        if (sex != null) {
            account.user.sex = sex;
        }
        if (nickname != null) {
            account.user.nickName = nickname;
        }
        return Reply.ok("Saved", null);
    }

    /** userCode: the account, its tokens and codes are removed. */
    private Reply logoff(Map<String, String> form) {
        Account account = byCode.remove(form.get("userCode"));
        if (account == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such user");
        }
        byEmail.remove(account.user.userEmail);
        codes.remove(account.user.userEmail);
        dropTokens(account.user.userCode);
        return Reply.ok("The account was closed", null);
    }

    /** userCode, phoneType, pushToken: the phone where the user's pushes go. */
    private Reply updatePushToken(Map<String, String> form) {
        Account account = byCode.get(form.get("userCode"));
        if (account == null) {
            return Reply.refuse(Reply.NOT_FOUND, "No such user");
        }
        String token = form.get("pushToken");
        if (token == null || token.isEmpty()) {
            return Reply.refuse(Reply.BAD_REQUEST, "No push token");
        }
        account.pushToken = token;
        return Reply.ok("Push token saved", null);
    }

    /** The push token stored for an e-mail's account, null when none (tests, start run). */
    String pushTokenOf(String email) {
        Account account = byEmail.get(email);
        return account == null ? null : account.pushToken;
    }

    private void dropTokens(String userCode) {
        for (Iterator<String> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().equals(userCode)) {
                it.remove();
            }
        }
    }

    private void setPassword(Account account, String password) {
        account.salt = new byte[16];
        random.nextBytes(account.salt);
        account.hash = hash(account.salt, password);
    }

    private static boolean matches(Account account, String password) {
        return password != null && MessageDigest.isEqual(account.hash, hash(account.salt, password));
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
