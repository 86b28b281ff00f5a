package helper;

/**
 * Helper type of the contract screen. The screen only declares (and sets) a field of this type;
 * it calls nothing on it.
 */
public class ViewHelper {
}
