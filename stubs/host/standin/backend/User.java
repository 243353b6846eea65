// Stand-in for the app's HTTP backend (not reachable here): a user as the backend sends it; the
// JSON keys are those of the app's MdlUser. The password is kept apart (Accounts), never sent.
package standin.backend;

public class User {

    String userCode;
    String identificationCode;
    String nickName;
    String userEmail;
    String sex;
    /** 1: the account is in use. */
    String validind;
}
