package demo;

/**
 * What the game's script can ask of the platform; JSBridge forwards each call to its {@code sdk}.
 */
public interface IJSBridge {
    void login();

    void logout();

    void pay(String data);

    void setUserInfo(String param);

    void exit();

    void exitforce();
}
