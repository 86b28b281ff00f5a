package storage;

/**
 * Locally stored information of the contract screen. The screen only declares a field of this
 * type; it calls nothing on it.
 */
public class LocalInformation {
}
