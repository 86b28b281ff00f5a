package startup;

/**
 * Process-wide launch stage. It stays -1 until the splash screen has finished starting the app,
 * so any other screen that finds -1 knows the process was not started through the launcher.
 */
public class LaunchState {

    private static final LaunchState INSTANCE = new LaunchState();

    private volatile int state = -1;

    private LaunchState() {
    }

    public static LaunchState getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void setStage(int stage) {
        this.state = stage;
    }
}
